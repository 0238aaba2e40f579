package com.google.android.gms.appindexing;

public final class R
{
  public static final class attr
  {
    public static final int ambientEnabled = 2130772207;
    public static final int buttonSize = 2130772240;
    public static final int cameraBearing = 2130772192;
    public static final int cameraTargetLat = 2130772193;
    public static final int cameraTargetLng = 2130772194;
    public static final int cameraTilt = 2130772195;
    public static final int cameraZoom = 2130772196;
    public static final int circleCrop = 2130772190;
    public static final int colorScheme = 2130772241;
    public static final int imageAspectRatio = 2130772189;
    public static final int imageAspectRatioAdjust = 2130772188;
    public static final int liteMode = 2130772197;
    public static final int mapType = 2130772191;
    public static final int scopeUris = 2130772242;
    public static final int uiCompass = 2130772198;
    public static final int uiMapToolbar = 2130772206;
    public static final int uiRotateGestures = 2130772199;
    public static final int uiScrollGestures = 2130772200;
    public static final int uiTiltGestures = 2130772201;
    public static final int uiZoomControls = 2130772202;
    public static final int uiZoomGestures = 2130772203;
    public static final int useViewLifecycle = 2130772204;
    public static final int zOrderOnTop = 2130772205;
  }

  public static final class color
  {
    public static final int common_action_bar_splitter = 2131558486;
    public static final int common_google_signin_btn_text_dark = 2131558573;
    public static final int common_google_signin_btn_text_dark_default = 2131558487;
    public static final int common_google_signin_btn_text_dark_disabled = 2131558488;
    public static final int common_google_signin_btn_text_dark_focused = 2131558489;
    public static final int common_google_signin_btn_text_dark_pressed = 2131558490;
    public static final int common_google_signin_btn_text_light = 2131558574;
    public static final int common_google_signin_btn_text_light_default = 2131558491;
    public static final int common_google_signin_btn_text_light_disabled = 2131558492;
    public static final int common_google_signin_btn_text_light_focused = 2131558493;
    public static final int common_google_signin_btn_text_light_pressed = 2131558494;
    public static final int common_plus_signin_btn_text_dark = 2131558575;
    public static final int common_plus_signin_btn_text_dark_default = 2131558495;
    public static final int common_plus_signin_btn_text_dark_disabled = 2131558496;
    public static final int common_plus_signin_btn_text_dark_focused = 2131558497;
    public static final int common_plus_signin_btn_text_dark_pressed = 2131558498;
    public static final int common_plus_signin_btn_text_light = 2131558576;
    public static final int common_plus_signin_btn_text_light_default = 2131558499;
    public static final int common_plus_signin_btn_text_light_disabled = 2131558500;
    public static final int common_plus_signin_btn_text_light_focused = 2131558501;
    public static final int common_plus_signin_btn_text_light_pressed = 2131558502;
    public static final int place_autocomplete_prediction_primary_text = 2131558535;
    public static final int place_autocomplete_prediction_primary_text_highlight = 2131558536;
    public static final int place_autocomplete_prediction_secondary_text = 2131558537;
    public static final int place_autocomplete_search_hint = 2131558538;
    public static final int place_autocomplete_search_text = 2131558539;
    public static final int place_autocomplete_separator = 2131558540;
  }

  public static final class dimen
  {
    public static final int place_autocomplete_button_padding = 2131296455;
    public static final int place_autocomplete_powered_by_google_height = 2131296456;
    public static final int place_autocomplete_powered_by_google_start = 2131296457;
    public static final int place_autocomplete_prediction_height = 2131296458;
    public static final int place_autocomplete_prediction_horizontal_margin = 2131296459;
    public static final int place_autocomplete_prediction_primary_text = 2131296460;
    public static final int place_autocomplete_prediction_secondary_text = 2131296461;
    public static final int place_autocomplete_progress_horizontal_margin = 2131296462;
    public static final int place_autocomplete_progress_size = 2131296463;
    public static final int place_autocomplete_separator_start = 2131296464;
  }

  public static final class drawable
  {
    public static final int common_full_open_on_phone = 2130837671;
    public static final int common_google_signin_btn_icon_dark = 2130837672;
    public static final int common_google_signin_btn_icon_dark_disabled = 2130837673;
    public static final int common_google_signin_btn_icon_dark_focused = 2130837674;
    public static final int common_google_signin_btn_icon_dark_normal = 2130837675;
    public static final int common_google_signin_btn_icon_dark_pressed = 2130837676;
    public static final int common_google_signin_btn_icon_light = 2130837677;
    public static final int common_google_signin_btn_icon_light_disabled = 2130837678;
    public static final int common_google_signin_btn_icon_light_focused = 2130837679;
    public static final int common_google_signin_btn_icon_light_normal = 2130837680;
    public static final int common_google_signin_btn_icon_light_pressed = 2130837681;
    public static final int common_google_signin_btn_text_dark = 2130837682;
    public static final int common_google_signin_btn_text_dark_disabled = 2130837683;
    public static final int common_google_signin_btn_text_dark_focused = 2130837684;
    public static final int common_google_signin_btn_text_dark_normal = 2130837685;
    public static final int common_google_signin_btn_text_dark_pressed = 2130837686;
    public static final int common_google_signin_btn_text_light = 2130837687;
    public static final int common_google_signin_btn_text_light_disabled = 2130837688;
    public static final int common_google_signin_btn_text_light_focused = 2130837689;
    public static final int common_google_signin_btn_text_light_normal = 2130837690;
    public static final int common_google_signin_btn_text_light_pressed = 2130837691;
    public static final int common_ic_googleplayservices = 2130837692;
    public static final int common_plus_signin_btn_icon_dark = 2130837693;
    public static final int common_plus_signin_btn_icon_dark_disabled = 2130837694;
    public static final int common_plus_signin_btn_icon_dark_focused = 2130837695;
    public static final int common_plus_signin_btn_icon_dark_normal = 2130837696;
    public static final int common_plus_signin_btn_icon_dark_pressed = 2130837697;
    public static final int common_plus_signin_btn_icon_light = 2130837698;
    public static final int common_plus_signin_btn_icon_light_disabled = 2130837699;
    public static final int common_plus_signin_btn_icon_light_focused = 2130837700;
    public static final int common_plus_signin_btn_icon_light_normal = 2130837701;
    public static final int common_plus_signin_btn_icon_light_pressed = 2130837702;
    public static final int common_plus_signin_btn_text_dark = 2130837703;
    public static final int common_plus_signin_btn_text_dark_disabled = 2130837704;
    public static final int common_plus_signin_btn_text_dark_focused = 2130837705;
    public static final int common_plus_signin_btn_text_dark_normal = 2130837706;
    public static final int common_plus_signin_btn_text_dark_pressed = 2130837707;
    public static final int common_plus_signin_btn_text_light = 2130837708;
    public static final int common_plus_signin_btn_text_light_disabled = 2130837709;
    public static final int common_plus_signin_btn_text_light_focused = 2130837710;
    public static final int common_plus_signin_btn_text_light_normal = 2130837711;
    public static final int common_plus_signin_btn_text_light_pressed = 2130837712;
    public static final int places_ic_clear = 2130837832;
    public static final int places_ic_search = 2130837833;
    public static final int powered_by_google_dark = 2130837834;
    public static final int powered_by_google_light = 2130837835;
  }

  public static final class id
  {
    public static final int adjust_height = 2131623987;
    public static final int adjust_width = 2131623988;
    public static final int auto = 2131624000;
    public static final int dark = 2131624001;
    public static final int hybrid = 2131623989;
    public static final int icon_only = 2131623997;
    public static final int light = 2131624002;
    public static final int none = 2131623952;
    public static final int normal = 2131623948;
    public static final int place_autocomplete_clear_button = 2131624710;
    public static final int place_autocomplete_powered_by_google = 2131624712;
    public static final int place_autocomplete_prediction_primary_text = 2131624714;
    public static final int place_autocomplete_prediction_secondary_text = 2131624715;
    public static final int place_autocomplete_progress = 2131624713;
    public static final int place_autocomplete_search_button = 2131624708;
    public static final int place_autocomplete_search_input = 2131624709;
    public static final int place_autocomplete_separator = 2131624711;
    public static final int satellite = 2131623990;
    public static final int standard = 2131623998;
    public static final int terrain = 2131623991;
    public static final int wide = 2131623999;
    public static final int wrap_content = 2131623962;
  }

  public static final class integer
  {
    public static final int google_play_services_version = 2131427334;
  }

  public static final class layout
  {
    public static final int place_autocomplete_fragment = 2130968780;
    public static final int place_autocomplete_item_powered_by_google = 2130968781;
    public static final int place_autocomplete_item_prediction = 2130968782;
    public static final int place_autocomplete_progress = 2130968783;
  }

  public static final class raw
  {
  }

  public static final class string
  {
    public static final int auth_google_play_services_client_facebook_display_name = 2131165708;
    public static final int auth_google_play_services_client_google_display_name = 2131165709;
    public static final int common_google_play_services_api_unavailable_text = 2131165220;
    public static final int common_google_play_services_enable_button = 2131165221;
    public static final int common_google_play_services_enable_text = 2131165222;
    public static final int common_google_play_services_enable_title = 2131165223;
    public static final int common_google_play_services_install_button = 2131165224;
    public static final int common_google_play_services_install_text_phone = 2131165225;
    public static final int common_google_play_services_install_text_tablet = 2131165226;
    public static final int common_google_play_services_install_title = 2131165227;
    public static final int common_google_play_services_invalid_account_text = 2131165228;
    public static final int common_google_play_services_invalid_account_title = 2131165229;
    public static final int common_google_play_services_network_error_text = 2131165230;
    public static final int common_google_play_services_network_error_title = 2131165231;
    public static final int common_google_play_services_notification_ticker = 2131165232;
    public static final int common_google_play_services_restricted_profile_text = 2131165233;
    public static final int common_google_play_services_restricted_profile_title = 2131165234;
    public static final int common_google_play_services_sign_in_failed_text = 2131165235;
    public static final int common_google_play_services_sign_in_failed_title = 2131165236;
    public static final int common_google_play_services_unknown_issue = 2131165237;
    public static final int common_google_play_services_unsupported_text = 2131165238;
    public static final int common_google_play_services_unsupported_title = 2131165239;
    public static final int common_google_play_services_update_button = 2131165240;
    public static final int common_google_play_services_update_text = 2131165241;
    public static final int common_google_play_services_update_title = 2131165242;
    public static final int common_google_play_services_updating_text = 2131165243;
    public static final int common_google_play_services_updating_title = 2131165244;
    public static final int common_google_play_services_wear_update_text = 2131165245;
    public static final int common_open_on_phone = 2131165246;
    public static final int common_signin_button_text = 2131165247;
    public static final int common_signin_button_text_long = 2131165248;
    public static final int place_autocomplete_clear_button = 2131165250;
    public static final int place_autocomplete_search_hint = 2131165251;
  }

  public static final class style
  {
  }

  public static final class styleable
  {
    public static final int[] LoadingImageView = { 2130772188, 2130772189, 2130772190 };
    public static final int LoadingImageView_circleCrop = 2;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    public static final int[] MapAttrs = { 2130772191, 2130772192, 2130772193, 2130772194, 2130772195, 2130772196, 2130772197, 2130772198, 2130772199, 2130772200, 2130772201, 2130772202, 2130772203, 2130772204, 2130772205, 2130772206, 2130772207 };
    public static final int MapAttrs_ambientEnabled = 16;
    public static final int MapAttrs_cameraBearing = 1;
    public static final int MapAttrs_cameraTargetLat = 2;
    public static final int MapAttrs_cameraTargetLng = 3;
    public static final int MapAttrs_cameraTilt = 4;
    public static final int MapAttrs_cameraZoom = 5;
    public static final int MapAttrs_liteMode = 6;
    public static final int MapAttrs_mapType = 0;
    public static final int MapAttrs_uiCompass = 7;
    public static final int MapAttrs_uiMapToolbar = 15;
    public static final int MapAttrs_uiRotateGestures = 8;
    public static final int MapAttrs_uiScrollGestures = 9;
    public static final int MapAttrs_uiTiltGestures = 10;
    public static final int MapAttrs_uiZoomControls = 11;
    public static final int MapAttrs_uiZoomGestures = 12;
    public static final int MapAttrs_useViewLifecycle = 13;
    public static final int MapAttrs_zOrderOnTop = 14;
    public static final int[] SignInButton = { 2130772240, 2130772241, 2130772242 };
    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
  }
}
