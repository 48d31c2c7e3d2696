package com.payment.laundry;

public final class R {

  private R() {}

  public static final class color {

    public static int black = 0x7f050022;

    public static int colorAccent = 0x7f05002d;

    public static int colorActiveRating = 0x7f05002e;

    public static int colorBgTextField = 0x7f05002f;

    public static int colorInactiveRating = 0x7f050030;

    public static int colorPrimary = 0x7f050031;

    public static int colorPrimaryDark = 0x7f050032;

    public static int colorProgressBg = 0x7f050033;

    public static int colorTextFieldLabel = 0x7f050034;

    public static int ic_launcher_background = 0x7f05004a;

    public static int printerConnectColor = 0x7f050061;

    public static int white = 0x7f050073;

    private color() {}
  }

  public static final class drawable {

    public static int bg_login = 0x7f070050;

    public static int bg_qr_scanner = 0x7f070051;

    public static int bg_splash = 0x7f070052;

    public static int bg_torch = 0x7f070053;

    public static int ic_about_app = 0x7f070071;

    public static int ic_back = 0x7f070073;

    public static int ic_camera = 0x7f07007a;

    public static int ic_cart = 0x7f07007b;

    public static int ic_change_password = 0x7f07007c;

    public static int ic_close = 0x7f07007d;

    public static int ic_conact_us = 0x7f07007e;

    public static int ic_delete = 0x7f07007f;

    public static int ic_down_arrow = 0x7f070080;

    public static int ic_edit = 0x7f070081;

    public static int ic_edit_profile = 0x7f070082;

    public static int ic_fav_selected = 0x7f070083;

    public static int ic_launcher_background = 0x7f070084;

    public static int ic_launcher_foreground = 0x7f070085;

    public static int ic_list = 0x7f070086;

    public static int ic_location_marker = 0x7f070087;

    public static int ic_logo = 0x7f070088;

    public static int ic_logout = 0x7f070089;

    public static int ic_minus = 0x7f07008a;

    public static int ic_minus_blue = 0x7f07008b;

    public static int ic_nav_favorites = 0x7f07008c;

    public static int ic_nav_home = 0x7f07008d;

    public static int ic_nav_order = 0x7f07008e;

    public static int ic_nav_profile = 0x7f07008f;

    public static int ic_nav_scan = 0x7f070090;

    public static int ic_nav_selected = 0x7f070091;

    public static int ic_near_me = 0x7f070092;

    public static int ic_password_visible_off = 0x7f070093;

    public static int ic_password_visible_on = 0x7f070094;

    public static int ic_payment_fail = 0x7f070095;

    public static int ic_payment_successful = 0x7f070096;

    public static int ic_placeholder = 0x7f070097;

    public static int ic_plus = 0x7f070098;

    public static int ic_plus_blue = 0x7f070099;

    public static int ic_profile_placeholder = 0x7f07009a;

    public static int ic_scan = 0x7f07009b;

    public static int ic_scan_close = 0x7f07009c;

    public static int ic_search = 0x7f07009d;

    public static int ic_star_grey = 0x7f07009e;

    public static int ic_start_filled = 0x7f07009f;

    public static int ic_time = 0x7f0700a1;

    public static int ic_torch_off = 0x7f0700a2;

    public static int ic_torch_on = 0x7f0700a3;

    private drawable() {}
  }

  public static final class mipmap {

    public static int ic_launcher = 0x7f0c0000;

    public static int ic_launcher_foreground = 0x7f0c0001;

    public static int ic_launcher_round = 0x7f0c0002;

    private mipmap() {}
  }

  public static final class string {

    public static int about_app = 0x7f0e001b;

    public static int add_address = 0x7f0e001c;

    public static int add_card = 0x7f0e001d;

    public static int add_new_card = 0x7f0e001e;

    public static int address = 0x7f0e001f;

    public static int address_line_1_label = 0x7f0e0020;

    public static int address_line_2_label = 0x7f0e0021;

    public static int app_name = 0x7f0e0023;

    public static int billing_detail = 0x7f0e0027;

    public static int card_detail = 0x7f0e0030;

    public static int card_holder_name = 0x7f0e0031;

    public static int card_number = 0x7f0e0032;

    public static int card_number_label = 0x7f0e0033;

    public static int cart_food_type = 0x7f0e0034;

    public static int change_password = 0x7f0e0035;

    public static int checkout = 0x7f0e0036;

    public static int city_label = 0x7f0e0037;

    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f0e003a;

    public static int confirm_password_label = 0x7f0e004d;

    public static int contact_us = 0x7f0e004e;

    public static int country_label = 0x7f0e004f;

    public static int customise = 0x7f0e0050;

    public static int cvv_label = 0x7f0e0051;

    public static int dont_receive_verification_code = 0x7f0e006f;

    public static int dont_worry_we_got_you = 0x7f0e0070;

    public static int dot = 0x7f0e0071;

    public static int edit_address = 0x7f0e0073;

    public static int edit_profile = 0x7f0e0074;

    public static int email_address_label = 0x7f0e0075;

    public static int expiry = 0x7f0e0079;

    public static int expiry_date = 0x7f0e007a;

    public static int firebase_database_url = 0x7f0e007c;

    public static int first_name_label = 0x7f0e007e;

    public static int forgot_password = 0x7f0e007f;

    public static int forgot_password_question_mark = 0x7f0e0080;

    public static int gcm_defaultSenderId = 0x7f0e0081;

    public static int google_api_key = 0x7f0e0082;

    public static int google_app_id = 0x7f0e0083;

    public static int google_crash_reporting_api_key = 0x7f0e0084;

    public static int google_storage_bucket = 0x7f0e0085;

    public static int hello_there = 0x7f0e0086;

    public static int if_remember_your_password = 0x7f0e0087;

    public static int if_you_dont_have_an_account = 0x7f0e0088;

    public static int if_you_have_an_account = 0x7f0e0089;

    public static int last_name_label = 0x7f0e008c;

    public static int logout = 0x7f0e008d;

    public static int my_cart = 0x7f0e00c7;

    public static int my_favorites = 0x7f0e00c8;

    public static int my_order = 0x7f0e00c9;

    public static int my_orders = 0x7f0e00ca;

    public static int name_label = 0x7f0e00cb;

    public static int name_on_card_label = 0x7f0e00cc;

    public static int new_password_and_confirm_password_not_match_error = 0x7f0e00d3;

    public static int new_password_label = 0x7f0e00d4;

    public static int old_password_label = 0x7f0e00d7;

    public static int order_list = 0x7f0e00d8;

    public static int password_label = 0x7f0e00d9;

    public static int pay_now = 0x7f0e00da;

    public static int payment_method = 0x7f0e00db;

    public static int pincode_label = 0x7f0e00dc;

    public static int place_your_order = 0x7f0e00dd;

    public static int please_add_confirm_password_error = 0x7f0e00de;

    public static int please_add_email_error = 0x7f0e00df;

    public static int please_add_first_name_error = 0x7f0e00e0;

    public static int please_add_last_name_error = 0x7f0e00e1;

    public static int please_add_password_error = 0x7f0e00e2;

    public static int please_add_valid_email_error = 0x7f0e00e3;

    public static int please_add_verification_code = 0x7f0e00e4;

    public static int please_enter_verification_code = 0x7f0e00e5;

    public static int proceed = 0x7f0e00e8;

    public static int proceed_to_pay = 0x7f0e00e9;

    public static int profile = 0x7f0e00ea;

    public static int project_id = 0x7f0e00eb;

    public static int re_order = 0x7f0e00ee;

    public static int recommended = 0x7f0e00ef;

    public static int resend_it = 0x7f0e00f1;

    public static int reset = 0x7f0e00f2;

    public static int restaurant_food_and_drinks = 0x7f0e00f3;

    public static int search = 0x7f0e00f9;

    public static int search_address = 0x7f0e00fa;

    public static int service_charges = 0x7f0e00fd;

    public static int set_card_as_default_label = 0x7f0e00fe;

    public static int sign_in = 0x7f0e00ff;

    public static int sign_in_continue = 0x7f0e0100;

    public static int sign_up = 0x7f0e0101;

    public static int sign_up_continue = 0x7f0e0102;

    public static int state_label = 0x7f0e0104;

    public static int submit = 0x7f0e0108;

    public static int title_activity_add_address = 0x7f0e010d;

    public static int title_activity_add_card = 0x7f0e010e;

    public static int title_activity_cart = 0x7f0e010f;

    public static int title_activity_change_password = 0x7f0e0110;

    public static int title_activity_checkout = 0x7f0e0111;

    public static int title_activity_edit_profile = 0x7f0e0112;

    public static int title_activity_home = 0x7f0e0113;

    public static int title_activity_order_detail = 0x7f0e0114;

    public static int title_activity_payment = 0x7f0e0115;

    public static int title_activity_payment_status = 0x7f0e0116;

    public static int title_activity_paystri = 0x7f0e0117;

    public static int title_activity_product_detail = 0x7f0e0118;

    public static int title_activity_restaurant_detail = 0x7f0e0119;

    public static int title_activity_search = 0x7f0e011a;

    public static int title_activity_start_up = 0x7f0e011b;

    public static int top_picks = 0x7f0e011e;

    public static int total_items = 0x7f0e011f;

    public static int total_pay = 0x7f0e0120;

    public static int try_again = 0x7f0e0121;

    public static int turn_off_flashlight = 0x7f0e0122;

    public static int turn_on_flashlight = 0x7f0e0123;

    public static int update_password = 0x7f0e0124;

    public static int update_profile = 0x7f0e0125;

    public static int verification_code_label = 0x7f0e0126;

    public static int view_all = 0x7f0e0127;

    public static int view_cart = 0x7f0e0128;

    public static int view_items = 0x7f0e0129;

    public static int welcome_back = 0x7f0e012a;

    public static int welcome_to = 0x7f0e012b;

    private string() {}
  }

  public static final class style {

    public static int Theme_LaundryPOSApplicationTheme = 0x7f0f0115;

    private style() {}
  }

  public static final class xml {

    public static int backup_rules = 0x7f110000;

    public static int data_extraction_rules = 0x7f110001;

    public static int network_security_config = 0x7f110003;

    private xml() {}
  }
}
