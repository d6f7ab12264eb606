/*
 * Empty screen class; all its behaviour comes from BackBaseActivity.
 */
package com.calnolor.cnlive3.ui;

public class TopicListActivity extends BackBaseActivity
{

}
