package com.dalvolin.srvme;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int bootsplash_background=0x7f05002c;
    public static int ic_launcher_background=0x7f05016c;
  }

  public static final class drawable {
    private drawable() {}

    public static int assets_delete_banner=0x7f070062;
    public static int assets_delete_banner2=0x7f070063;
    public static int assets_delete_banner3=0x7f070064;
    public static int assets_delete_cleaningproduct=0x7f070065;
    public static int assets_delete_headline=0x7f070066;
    public static int assets_delete_hourly=0x7f070067;
    public static int assets_icons_address_pin=0x7f070068;
    public static int assets_icons_address_selected=0x7f070069;
    public static int assets_icons_apartment=0x7f07006a;
    public static int assets_icons_back=0x7f07006b;
    public static int assets_icons_calender_icon=0x7f07006c;
    public static int assets_icons_clock_icon=0x7f07006d;
    public static int assets_icons_close=0x7f07006e;
    public static int assets_icons_coupon_icon=0x7f07006f;
    public static int assets_icons_g_pay_mark=0x7f070070;
    public static int assets_icons_green_marker=0x7f070071;
    public static int assets_icons_home=0x7f070072;
    public static int assets_icons_info_icon=0x7f070073;
    public static int assets_icons_kuwaitflag=0x7f070074;
    public static int assets_icons_map=0x7f070075;
    public static int assets_icons_map_marker=0x7f070076;
    public static int assets_icons_map_pin=0x7f070077;
    public static int assets_icons_money_image=0x7f070078;
    public static int assets_icons_no_service=0x7f070079;
    public static int assets_icons_nosignal=0x7f07007a;
    public static int assets_icons_office=0x7f07007b;
    public static int assets_icons_pin=0x7f07007c;
    public static int assets_icons_refunded_image=0x7f07007d;
    public static int assets_icons_srvme_plus=0x7f07007e;
    public static int assets_icons_srvme_plus_e=0x7f07007f;
    public static int assets_icons_srvme_plus_icon=0x7f070080;
    public static int assets_icons_subscribe_srvme_plus=0x7f070081;
    public static int assets_icons_target=0x7f070082;
    public static int assets_icons_usaflag=0x7f070083;
    public static int assets_images_bilding=0x7f070084;
    public static int assets_images_camera=0x7f070085;
    public static int assets_images_central_ac=0x7f070086;
    public static int assets_images_gallery=0x7f070087;
    public static int assets_images_image=0x7f070088;
    public static int assets_images_kuwait=0x7f070089;
    public static int assets_images_logo=0x7f07008a;
    public static int assets_images_mount=0x7f07008b;
    public static int assets_images_playstation=0x7f07008c;
    public static int assets_images_plumber=0x7f07008d;
    public static int assets_images_ps=0x7f07008e;
    public static int assets_images_sendicon=0x7f07008f;
    public static int assets_images_whitecentralac=0x7f070090;
    public static int bootsplash_logo=0x7f0700aa;
    public static int node_modules_reactnative_libraries_logbox_ui_logboximages_alerttriangle=0x7f070227;
    public static int node_modules_reactnative_libraries_logbox_ui_logboximages_chevronleft=0x7f070228;
    public static int node_modules_reactnative_libraries_logbox_ui_logboximages_chevronright=0x7f070229;
    public static int node_modules_reactnative_libraries_logbox_ui_logboximages_close=0x7f07022a;
    public static int node_modules_reactnative_libraries_logbox_ui_logboximages_loader=0x7f07022b;
    public static int node_modules_reactnavigation_elements_src_assets_backicon=0x7f07022c;
    public static int node_modules_reactnavigation_elements_src_assets_backiconmask=0x7f07022d;
    public static int rn_edit_text_material=0x7f07025c;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port=0x7f09003b;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f0d0000;
    public static int ic_launcher_foreground=0x7f0d0001;
    public static int ic_launcher_round=0x7f0d0002;
  }

  public static final class raw {
    private raw() {}

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign=0x7f0f000c;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo=0x7f0f000d;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons=0x7f0f000e;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather=0x7f0f000f;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome=0x7f0f0010;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands=0x7f0f0011;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular=0x7f0f0012;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid=0x7f0f0013;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands=0x7f0f0014;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular=0x7f0f0015;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid=0x7f0f0016;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto=0x7f0f0017;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation=0x7f0f0018;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons=0x7f0f0019;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons=0x7f0f001a;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons=0x7f0f001b;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons=0x7f0f001c;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons=0x7f0f001d;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial=0x7f0f001e;
    public static int notification_tone=0x7f0f0020;
  }

  public static final class string {
    private string() {}

    public static int account_kit_client_token=0x7f10001b;
    public static int app_name=0x7f10001e;
    public static int default_web_client_id=0x7f100077;
    public static int facebook_app_id=0x7f10007e;
    public static int facebook_application_id=0x7f10007f;
    public static int facebook_client_token=0x7f100080;
    public static int firebase_database_url=0x7f100082;
    public static int freshchat_file_provider_authority=0x7f10010c;
    public static int gcm_defaultSenderId=0x7f10014f;
    public static int google_api_key=0x7f100151;
    public static int google_app_id=0x7f100152;
    public static int google_crash_reporting_api_key=0x7f100153;
    public static int google_maps_key=0x7f100154;
    public static int google_storage_bucket=0x7f100155;
    public static int project_id=0x7f1001b4;
  }

  public static final class style {
    private style() {}

    public static int AppTheme=0x7f11000b;
    public static int BootTheme=0x7f110115;
  }
}
