package com.misarel.gsp.unity.bridge;

public final class R {
    public static final class anim {
        public static final int jconnect_droid_dialog_show_in = 0x7f01000a;
        public static final int jconnect_droid_dialog_show_out = 0x7f01000b;
    }
    public static final class color {
        public static final int jconnect_droid_color_activity_bg = 0x7f040048;
        public static final int jconnect_droid_color_atlassian_blue = 0x7f040049;
        public static final int jconnect_droid_color_image_btn_bg = 0x7f04004a;
        public static final int jconnect_droid_color_lavender = 0x7f04004b;
        public static final int jconnect_droid_color_tabhost_bg = 0x7f04004c;
        public static final int jconnect_droid_color_title_bg = 0x7f04004d;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f05004a;
        public static final int activity_vertical_margin = 0x7f05004b;
    }
    public static final class drawable {
        public static final int app_banner = 0x7f060053;
        public static final int app_icon = 0x7f060054;
        public static final int ic_launcher = 0x7f060072;
        public static final int icon = 0x7f060073;
        public static final int info = 0x7f060074;
        public static final int jconnect_droid_ic_audio = 0x7f060075;
        public static final int jconnect_droid_ic_gallery = 0x7f060076;
        public static final int jconnect_droid_ic_menu_attachment = 0x7f060077;
        public static final int jconnect_droid_ic_menu_refresh = 0x7f060078;
        public static final int jconnect_droid_ic_recording = 0x7f060079;
        public static final int jconnect_droid_main_button_shape = 0x7f06007a;
        public static final int jconnect_droid_main_list_chat = 0x7f06007b;
        public static final int jconnect_droid_main_list_shape = 0x7f06007c;
        public static final int jconnect_droid_main_photo_btn_bg = 0x7f06007d;
        public static final int jconnect_droid_main_tab_help = 0x7f06007e;
        public static final int jconnect_droid_main_tab_inbox = 0x7f06007f;
        public static final int jconnect_droid_main_tab_send = 0x7f060080;
        public static final int jconnect_droid_view_listitem_left_shape = 0x7f060081;
        public static final int jconnect_droid_view_listitem_right_shape = 0x7f060082;
        public static final int smallicon = 0x7f060098;
    }
    public static final class id {
        public static final int action_settings = 0x7f070017;
        public static final int button = 0x7f070024;
        public static final int center = 0x7f070028;
        public static final int display = 0x7f07003d;
        public static final int feedback_text = 0x7f070044;
        public static final int jconnect_droid_attach = 0x7f070050;
        public static final int jconnect_droid_attach_image = 0x7f070051;
        public static final int jconnect_droid_attach_record_audio = 0x7f070052;
        public static final int jconnect_droid_contactus_inbox = 0x7f070053;
        public static final int jconnect_droid_contactus_send = 0x7f070054;
        public static final int jconnect_droid_feedbackinbox_create_feedback = 0x7f070055;
        public static final int jconnect_droid_feedbackinbox_issuesummary = 0x7f070056;
        public static final int jconnect_droid_feedbackinbox_last_comment_ellipsis = 0x7f070057;
        public static final int jconnect_droid_feedbackinbox_refresh = 0x7f070058;
        public static final int jconnect_droid_feedbackinbox_update_date = 0x7f070059;
        public static final int jconnect_droid_feedbackmain_ItemImage = 0x7f07005a;
        public static final int jconnect_droid_feedbackmain_issuesummary = 0x7f07005b;
        public static final int jconnect_droid_feedbackmain_last_comment_ellipsis = 0x7f07005c;
        public static final int jconnect_droid_feedbackmain_list1 = 0x7f07005d;
        public static final int jconnect_droid_feedbackmain_list2 = 0x7f07005e;
        public static final int jconnect_droid_feedbackmain_ques_type = 0x7f07005f;
        public static final int jconnect_droid_feedbackmain_return1 = 0x7f070060;
        public static final int jconnect_droid_feedbackmain_return2 = 0x7f070061;
        public static final int jconnect_droid_feedbackmain_return3 = 0x7f070062;
        public static final int jconnect_droid_feedbackmain_title1 = 0x7f070063;
        public static final int jconnect_droid_feedbackmain_title2 = 0x7f070064;
        public static final int jconnect_droid_feedbackmain_title3 = 0x7f070065;
        public static final int jconnect_droid_feedbackmain_update_date = 0x7f070066;
        public static final int jconnect_droid_feedbackmain_webview1 = 0x7f070067;
        public static final int jconnect_droid_feedbacksend_btnImage1 = 0x7f070068;
        public static final int jconnect_droid_feedbacksend_feedback1 = 0x7f070069;
        public static final int jconnect_droid_feedbacksend_imageView1 = 0x7f07006a;
        public static final int jconnect_droid_feedbacksend_imageView2 = 0x7f07006b;
        public static final int jconnect_droid_feedbacksend_imageView3 = 0x7f07006c;
        public static final int jconnect_droid_feedbacksend_imageView4 = 0x7f07006d;
        public static final int jconnect_droid_feedbacksend_return1 = 0x7f07006e;
        public static final int jconnect_droid_feedbacksend_send1 = 0x7f07006f;
        public static final int jconnect_droid_feedbacksend_title1 = 0x7f070070;
        public static final int jconnect_droid_feedbacksend_type = 0x7f070071;
        public static final int jconnect_droid_id_new_feedback_notification = 0x7f07004f;
        public static final int jconnect_droid_viewfeedback_contents = 0x7f070072;
        public static final int jconnect_droid_viewfeedback_date = 0x7f070073;
        public static final int jconnect_droid_viewfeedback_main_contents1 = 0x7f070074;
        public static final int jconnect_droid_viewfeedback_main_contents2 = 0x7f070075;
        public static final int jconnect_droid_viewfeedback_main_date = 0x7f070076;
        public static final int jconnect_droid_viewfeedback_main_imageView1 = 0x7f070077;
        public static final int jconnect_droid_viewfeedback_main_imageView2 = 0x7f070078;
        public static final int jconnect_droid_viewfeedback_main_imageView3 = 0x7f070079;
        public static final int jconnect_droid_viewfeedback_main_imageView4 = 0x7f07007a;
        public static final int jconnect_droid_viewfeedback_main_image_button = 0x7f07007b;
        public static final int jconnect_droid_viewfeedback_main_layout1 = 0x7f07007c;
        public static final int jconnect_droid_viewfeedback_main_linearLayout1 = 0x7f07007d;
        public static final int jconnect_droid_viewfeedback_main_linearLayout2 = 0x7f07007e;
        public static final int jconnect_droid_viewfeedback_main_linearLayout3 = 0x7f07007f;
        public static final int jconnect_droid_viewfeedback_main_reply_button = 0x7f070080;
        public static final int jconnect_droid_viewfeedback_main_reply_text = 0x7f070081;
        public static final int jconnect_droid_viewfeedback_main_return1 = 0x7f070082;
        public static final int jconnect_droid_viewfeedback_main_title1 = 0x7f070083;
        public static final int jconnect_droid_viewfeedback_reply_button = 0x7f070084;
        public static final int jconnect_droid_viewfeedback_reply_text = 0x7f070085;
        public static final int layoutButtons = 0x7f070087;
        public static final int none = 0x7f070094;
        public static final int normal = 0x7f070095;
        public static final int radio = 0x7f07009f;
        public static final int standard = 0x7f0700bc;
        public static final int submit_button = 0x7f0700c0;
        public static final int tabFirst = 0x7f0700c1;
        public static final int tabSecond = 0x7f0700c3;
        public static final int tabThird = 0x7f0700c4;
        public static final int text = 0x7f0700c6;
        public static final int text2 = 0x7f0700c7;
        public static final int textView1 = 0x7f0700ca;
        public static final int textView2 = 0x7f0700cb;
        public static final int txtMessage = 0x7f0700d2;
        public static final int wrap_content = 0x7f0700d8;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f080004;
    }
    public static final class layout {
        public static final int activity_main = 0x7f09001a;
        public static final int gsp_he_login_platform_choose_dialog = 0x7f090020;
        public static final int jconnect_droid_contact_us = 0x7f090021;
        public static final int jconnect_droid_feedback = 0x7f090022;
        public static final int jconnect_droid_feedback_inbox = 0x7f090023;
        public static final int jconnect_droid_feedback_list_item = 0x7f090024;
        public static final int jconnect_droid_feedback_main = 0x7f090025;
        public static final int jconnect_droid_feedback_main_listitem = 0x7f090026;
        public static final int jconnect_droid_feedback_main_listitem1 = 0x7f090027;
        public static final int jconnect_droid_feedback_send = 0x7f090028;
        public static final int jconnect_droid_view_feedback = 0x7f090029;
        public static final int jconnect_droid_view_feedback_list_item = 0x7f09002a;
        public static final int jconnect_droid_view_feedback_main = 0x7f09002b;
        public static final int jconnect_droid_view_feedback_main_listitem = 0x7f09002c;
    }
    public static final class menu {
        public static final int jconnect_feedback_attach = 0x7f0a0000;
        public static final int jconnect_feedback_inbox_menu = 0x7f0a0001;
        public static final int jconnect_feedback_mainmenu = 0x7f0a0002;
        public static final int main = 0x7f0a0003;
    }
    public static final class raw {
        public static final int gsp_dynamic_config = 0x7f0b0000;
        public static final int gspnew = 0x7f0b0001;
        public static final int gspold = 0x7f0b0002;
        public static final int payment_dynamic_config = 0x7f0b0003;
    }
    public static final class string {
        public static final int action_settings = 0x7f0c001d;
        public static final int app_name = 0x7f0c001e;
        public static final int body_payment_check = 0x7f0c001f;
        public static final int body_payment_init = 0x7f0c0020;
        public static final int common_google_play_services_unknown_issue = 0x7f0c0038;
        public static final int gsp_app_id = 0x7f0c0042;
        public static final int gsp_bridgeClassName = 0x7f0c0043;
        public static final int gsp_cs_apikey = 0x7f0c0044;
        public static final int gsp_cs_project = 0x7f0c0045;
        public static final int gsp_cs_server_url = 0x7f0c0046;
        public static final int gsp_dc_platform = 0x7f0c0047;
        public static final int gsp_dc_serverNode = 0x7f0c0048;
        public static final int gsp_dc_subplatform = 0x7f0c0049;
        public static final int gsp_dc_uniqueKey = 0x7f0c004a;
        public static final int gsp_default_server_id = 0x7f0c004b;
        public static final int gsp_default_server_name = 0x7f0c004c;
        public static final int gsp_default_zone_id = 0x7f0c004d;
        public static final int gsp_dynamic_config_url = 0x7f0c004e;
        public static final int gsp_dynamic_config_url_http = 0x7f0c004f;
        public static final int gsp_he_login_platform_stub_class_name = 0x7f0c0052;
        public static final int gsp_he_login_platform_stub_display_name = 0x7f0c0053;
        public static final int gsp_he_login_platforms = 0x7f0c0054;
        public static final int gsp_logcenter_host = 0x7f0c0055;
        public static final int gsp_notification_end_hour = 0x7f0c0056;
        public static final int gsp_notification_key = 0x7f0c0057;
        public static final int gsp_notification_push_url = 0x7f0c0058;
        public static final int gsp_notification_start_hour = 0x7f0c0059;
        public static final int gsp_payment_host = 0x7f0c005c;
        public static final int gsp_payment_host_http = 0x7f0c005d;
        public static final int hello_world_cn = 0x7f0c005e;
        public static final int hello_world_en = 0x7f0c005f;
        public static final int jconnect_droid_app_name = 0x7f0c0060;
        public static final int jconnect_droid_attach = 0x7f0c0061;
        public static final int jconnect_droid_audio = 0x7f0c0062;
        public static final int jconnect_droid_btn_return = 0x7f0c0063;
        public static final int jconnect_droid_cancel_recording = 0x7f0c0064;
        public static final int jconnect_droid_chat_title = 0x7f0c0065;
        public static final int jconnect_droid_content_tips1 = 0x7f0c0066;
        public static final int jconnect_droid_create_feedback = 0x7f0c0067;
        public static final int jconnect_droid_create_feedback_desc = 0x7f0c0068;
        public static final int jconnect_droid_del_dialog_ok = 0x7f0c0069;
        public static final int jconnect_droid_del_dialog_text = 0x7f0c006a;
        public static final int jconnect_droid_del_dialog_title = 0x7f0c006b;
        public static final int jconnect_droid_fc = 0x7f0c006c;
        public static final int jconnect_droid_feedback_inbox = 0x7f0c006d;
        public static final int jconnect_droid_feedback_placeholder = 0x7f0c006e;
        public static final int jconnect_droid_feedback_retrieving_failed = 0x7f0c006f;
        public static final int jconnect_droid_feedback_sending_failed = 0x7f0c0070;
        public static final int jconnect_droid_feedback_sent = 0x7f0c0071;
        public static final int jconnect_droid_finish_recording = 0x7f0c0072;
        public static final int jconnect_droid_image = 0x7f0c0073;
        public static final int jconnect_droid_invalid_image = 0x7f0c0074;
        public static final int jconnect_droid_me = 0x7f0c0075;
        public static final int jconnect_droid_no_config_property = 0x7f0c0076;
        public static final int jconnect_droid_no_config_property_x = 0x7f0c0077;
        public static final int jconnect_droid_no_network_tips = 0x7f0c0078;
        public static final int jconnect_droid_no_response = 0x7f0c0079;
        public static final int jconnect_droid_question_type = 0x7f0c007a;
        public static final int jconnect_droid_record_feedback = 0x7f0c007b;
        public static final int jconnect_droid_recording_failed = 0x7f0c007c;
        public static final int jconnect_droid_refreshing_feedback = 0x7f0c007d;
        public static final int jconnect_droid_reply_placeholder = 0x7f0c007e;
        public static final int jconnect_droid_reply_sending_failed = 0x7f0c007f;
        public static final int jconnect_droid_reply_sent = 0x7f0c0080;
        public static final int jconnect_droid_send = 0x7f0c0081;
        public static final int jconnect_droid_send_feed_tips = 0x7f0c0082;
        public static final int jconnect_droid_sending_feedback = 0x7f0c0083;
        public static final int jconnect_droid_sent = 0x7f0c0084;
        public static final int jconnect_droid_tab_help = 0x7f0c0085;
        public static final int jconnect_droid_updating_feedback_inbox = 0x7f0c0086;
        public static final int jconnect_droid_upload_image_tips = 0x7f0c0087;
        public static final int pay_callback_toast = 0x7f0c0089;
        public static final int str_feedback = 0x7f0c008d;
        public static final int str_inbox = 0x7f0c008e;
        public static final int title_payment_check = 0x7f0c008f;
        public static final int title_payment_init = 0x7f0c0090;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0d0005;
        public static final int AppTheme = 0x7f0d0006;
        public static final int dialogWindowAnim = 0x7f0d017f;
        public static final int jconnect = 0x7f0d0180;
        public static final int jconnect_droid = 0x7f0d0181;
        public static final int jconnect_droid_style = 0x7f0d0182;
        public static final int jconnect_droid_style_divider = 0x7f0d0183;
        public static final int jconnect_droid_style_header_item = 0x7f0d0184;
        public static final int jconnect_droid_style_input_container = 0x7f0d0185;
        public static final int jconnect_droid_style_light_divider = 0x7f0d0186;
        public static final int jconnect_droid_style_main = 0x7f0d0187;
        public static final int jconnect_droid_style_main_font = 0x7f0d0188;
        public static final int jconnect_droid_style_message_item = 0x7f0d0189;
        public static final int jconnect_droid_style_padded_divider_container = 0x7f0d018a;
        public static final int jconnect_droid_style_secondary = 0x7f0d018b;
        public static final int jconnect_droid_style_secondary_font = 0x7f0d018c;
    }
}
