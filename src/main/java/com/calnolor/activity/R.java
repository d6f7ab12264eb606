package com.calnolor.activity;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int contents_text=0x7f060001;
        public static final int encode_view=0x7f060002;
        public static final int help_button_view=0x7f060003;
        public static final int help_view=0x7f060004;
        public static final int possible_result_points=0x7f060005;
        public static final int result_image_border=0x7f060006;
        public static final int result_minor_text=0x7f060007;
        public static final int result_points=0x7f060008;
        public static final int result_text=0x7f060009;
        public static final int result_view=0x7f06000a;
        public static final int sbc_header_text=0x7f06000b;
        public static final int sbc_header_view=0x7f06000c;
        public static final int sbc_list_item=0x7f06000d;
        public static final int sbc_layout_view=0x7f06000e;
        public static final int sbc_page_number_text=0x7f06000f;
        public static final int sbc_snippet_text=0x7f060010;
        public static final int share_text=0x7f060011;
        public static final int status_text=0x7f060012;
        public static final int transparent=0x7f060013;
        public static final int transparent_background=0x7f060000;
        public static final int viewfinder_frame=0x7f060014;
        public static final int viewfinder_laser=0x7f060015;
        public static final int viewfinder_mask=0x7f060016;
    }
    public static final class drawable {
        public static final int adbutton=0x7f020000;
        public static final int adclosebutton=0x7f020001;
        public static final int divider=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int launcher_icon=0x7f020004;
        public static final int loading=0x7f020005;
        public static final int notification=0x7f020006;
        public static final int pop=0x7f020007;
    }
    public static final class id {
        public static final int af_banner=0x7f07000f;
        public static final int af_bg1=0x7f07000a;
        public static final int af_close1=0x7f07000c;
        public static final int af_close2=0x7f070010;
        public static final int af_desc=0x7f07000e;
        public static final int af_icon=0x7f07000b;
        public static final int af_title=0x7f07000d;
        public static final int auto_focus=0x7f070000;
        public static final int barcode_image_view=0x7f070014;
        public static final int contents_supplement_text_view=0x7f07001e;
        public static final int contents_text_view=0x7f07001d;
        public static final int decode=0x7f070001;
        public static final int decode_failed=0x7f070002;
        public static final int decode_succeeded=0x7f070003;
        public static final int format_text_view=0x7f070016;
        public static final int format_text_view_label=0x7f070015;
        public static final int iconProcessNotification=0x7f070022;
        public static final int iconTextNotification=0x7f070027;
        public static final int launch_product_query=0x7f070004;
        public static final int meta_text_view=0x7f07001c;
        public static final int meta_text_view_label=0x7f07001b;
        public static final int notificationProcessTime=0x7f070026;
        public static final int notificationTextTime=0x7f070029;
        public static final int preview_view=0x7f070011;
        public static final int processpercent=0x7f070025;
        public static final int progressbar=0x7f070024;
        public static final int quit=0x7f070005;
        public static final int restart_preview=0x7f070006;
        public static final int result_button_view=0x7f07001f;
        public static final int result_view=0x7f070013;
        public static final int return_scan_result=0x7f070007;
        public static final int search_book_contents_failed=0x7f070008;
        public static final int search_book_contents_succeeded=0x7f070009;
        public static final int shopper_button=0x7f070020;
        public static final int status_view=0x7f070021;
        public static final int time_text_view=0x7f07001a;
        public static final int time_text_view_label=0x7f070019;
        public static final int type_text_view=0x7f070018;
        public static final int type_text_view_label=0x7f070017;
        public static final int viewfinder_view=0x7f070012;
        public static final int showNoitficationProcessContent=0x7f070023;
        public static final int showNoitficationTextContent=0x7f070028;
        public static final int showNoitficationTextSecondContent=0x7f07002a;
    }
    public static final class layout {
        public static final int af_notification_zh_type1=0x7f030000;
        public static final int af_notification_zh_type2=0x7f030001;
        public static final int capture=0x7f030002;
        public static final int notification_process=0x7f030003;
        public static final int notification_showtext=0x7f030004;
        public static final int progress_medium=0x7f030006;
        public static final int notification_standard=0x7f030005;
    }
    public static final class raw {
        public static final int beep=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int apk_id=0x7f080001;
        public static final int platform=0x7f080002;
        public static final int debug=0x7f080003;
        public static final int update_server=0x7f080004;
        public static final int update_res_name=0x7f080005;
        public static final int update_res_ver_json=0x7f080006;
        public static final int install_res_live=0x7f080007;
        public static final int common_ok=0x7f080008;
        public static final int common_cancel=0x7f080009;
        public static final int error_manual_disabled=0x7f08000a;
        public static final int error_wifi_disabled=0x7f08000b;
        public static final int error_cmcc_disconnected=0x7f08000c;
        public static final int error_cmcc_not_exist=0x7f08000d;
        public static final int error_login_failed=0x7f08000e;
        public static final int error_sdcard_unavaiable=0x7f08000f;
        public static final int error_login_network=0x7f080010;
        public static final int error_login1=0x7f080011;
        public static final int error_login2=0x7f080012;
        public static final int error_login3=0x7f080013;
        public static final int error_login7=0x7f080014;
        public static final int error_login8=0x7f080015;
        public static final int error_login15=0x7f080016;
        public static final int error_login17=0x7f080017;
        public static final int error_login26=0x7f080018;
        public static final int error_login40=0x7f080019;
        public static final int error_login99=0x7f08001a;
        public static final int error_logout7=0x7f08001b;
        public static final int error_logout9=0x7f08001c;
        public static final int error_logout11=0x7f08001d;
        public static final int error_logout18=0x7f08001e;
        public static final int error_logout99=0x7f08001f;
        public static final int error_logout_failed=0x7f080020;
        public static final int error_code=0x7f080021;
        public static final int error_logout_network=0x7f080022;
        public static final int button_google_shopper=0x7f080023;
        public static final int button_ok=0x7f080024;
        public static final int msg_camera_framework_bug=0x7f080025;
        public static final int msg_default_format=0x7f080026;
        public static final int msg_default_meta=0x7f080027;
        public static final int msg_default_status=0x7f080028;
        public static final int msg_default_time=0x7f080029;
        public static final int msg_default_type=0x7f08002a;
        public static final int button_add_calendar=0x7f08002b;
        public static final int button_add_contact=0x7f08002c;
        public static final int button_book_search=0x7f08002d;
        public static final int button_custom_product_search=0x7f08002e;
        public static final int button_dial=0x7f08002f;
        public static final int button_email=0x7f080030;
        public static final int button_get_directions=0x7f080031;
        public static final int button_mms=0x7f080032;
        public static final int button_open_browser=0x7f080033;
        public static final int button_product_search=0x7f080034;
        public static final int button_search_book_contents=0x7f080035;
        public static final int button_share_by_email=0x7f080036;
        public static final int button_share_by_sms=0x7f080037;
        public static final int button_show_map=0x7f080038;
        public static final int button_sms=0x7f080039;
        public static final int button_web_search=0x7f08003a;
        public static final int result_address_book=0x7f08003b;
        public static final int result_calendar=0x7f08003c;
        public static final int result_email_address=0x7f08003d;
        public static final int result_geo=0x7f08003e;
        public static final int result_isbn=0x7f08003f;
        public static final int result_product=0x7f080040;
        public static final int result_sms=0x7f080041;
        public static final int result_tel=0x7f080042;
        public static final int result_text=0x7f080043;
        public static final int result_uri=0x7f080044;
        public static final int gdmap_progress_msg=0x7f080045;
        public static final int gdmap_progress_msg1=0x7f080046;
        public static final int gdmap_address=0x7f080047;
        public static final int gdmap_china=0x7f080048;
        public static final int gdmap_search_startmsg1=0x7f080049;
        public static final int gdmap_search_startmsg2=0x7f08004a;
        public static final int gdmap_search_endmsg1=0x7f08004b;
        public static final int gdmap_search_endmsg2=0x7f08004c;
        public static final int gdmap_dialog_startmsg1=0x7f08004d;
        public static final int gdmap_dialog_endmsg1=0x7f08004e;
        public static final int tickerText=0x7f08004f;
        public static final int contentTitle=0x7f080050;
    }
    public static final class style {
        public static final int Transparent=0x7f090000;
    }
    public static final class xml {
        public static final int phonegap=0x7f040000;
        public static final int plugins=0x7f040001;
    }
}
