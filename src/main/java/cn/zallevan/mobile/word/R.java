package cn.zallevan.mobile.word;

public final class R {

  public static final class drawable {

    private drawable() {}

    public static int agree_border = 0x7f070078;

    public static int agree_border_pressed = 0x7f070079;

    public static int ai_collect_bg = 0x7f07007a;

    public static int ai_edit_dialog_bg = 0x7f07007b;

    public static int ai_genera_bg = 0x7f07007c;

    public static int ai_upload_file_bg = 0x7f07007d;

    public static int btn_agree_selector = 0x7f070098;

    public static int btn_edit_selector = 0x7f07009d;

    public static int btn_gray_selector = 0x7f07009e;

    public static int btn_home_selector = 0x7f07009f;

    public static int btn_open_vip_selector = 0x7f0700a7;

    public static int btn_submit_selector = 0x7f0700b1;

    public static int btn_tab_doc_selector = 0x7f0700b2;

    public static int btn_tab_home_selector = 0x7f0700b3;

    public static int btn_tab_my_selector = 0x7f0700b4;

    public static int btn_theme_selector = 0x7f0700b6;

    public static int code_border = 0x7f0700b8;

    public static int copyright_bg = 0x7f0700ec;

    public static int dialog_vip_bg = 0x7f0700f2;

    public static int doc_new_bg = 0x7f0700f3;

    public static int enable_border_pressed = 0x7f0700f4;

    public static int gray_border = 0x7f0700fa;

    public static int gray_border_pressed = 0x7f0700fb;

    public static int home_border_n = 0x7f0700fc;

    public static int home_border_p = 0x7f0700fd;

    public static int ic_launcher_background = 0x7f070102;

    public static int language_selected_tag_border = 0x7f07013c;

    public static int language_tag_border = 0x7f07013d;

    public static int msg_bg = 0x7f070169;

    public static int open_vip = 0x7f07019c;

    public static int open_vip_pressed = 0x7f07019d;

    public static int search_border = 0x7f0701ed;

    public static int submit_border = 0x7f0701f7;

    public static int submit_border_pressed = 0x7f0701f8;

    public static int template_border_bg = 0x7f0701fc;

    public static int template_cover_border_bg = 0x7f0701fd;

    public static int template_cover_select_border_bg = 0x7f0701fe;

    public static int template_page_bg = 0x7f0701ff;

    public static int theme_border = 0x7f070201;

    public static int theme_border_pressed = 0x7f070202;

    public static int top_close_bg = 0x7f070205;

    public static int upload_file_bg = 0x7f07021b;

    public static int user_avatar_bg_border = 0x7f07021c;

    public static int user_login_bg_border = 0x7f07021d;

    public static int vip_buy_border = 0x7f07021e;

    public static int white_bottom_edit_dialog_bg = 0x7f070220;
  }

  public static final class id {

    private id() {}

    public static int bannerExercises = 0x7f08005c;

    public static int bannerTemplateImages = 0x7f08005d;

    public static int btnAgreeYes = 0x7f080073;

    public static int btnBuyOrUse = 0x7f080074;

    public static int btnDoc = 0x7f080077;

    public static int btnHome = 0x7f080078;

    public static int btnLogin = 0x7f080079;

    public static int btnMy = 0x7f08007a;

    public static int btnOpenVip = 0x7f08007c;

    public static int btnPay = 0x7f08007d;

    public static int btnRegister = 0x7f08007e;

    public static int btnShare = 0x7f08007f;

    public static int btnSumbit = 0x7f080080;

    public static int btnUseOther = 0x7f080082;

    public static int btnUserApply = 0x7f080083;

    public static int cardTemplateAi = 0x7f08008d;

    public static int emptyView = 0x7f0800e2;

    public static int etCode = 0x7f0800e8;

    public static int etContact = 0x7f0800e9;

    public static int etDesc = 0x7f0800ee;

    public static int etMobile = 0x7f0800ef;

    public static int etNickname = 0x7f0800f0;

    public static int etOrgPassword = 0x7f0800f3;

    public static int etPassword = 0x7f0800f4;

    public static int etSearch = 0x7f0800f6;

    public static int etThemeContent = 0x7f0800f7;

    public static int etTxtContent = 0x7f0800f8;

    public static int fabCreate = 0x7f0800fe;

    public static int flBottomThemes = 0x7f08010b;

    public static int flHistorys = 0x7f08010c;

    public static int flTopThemes = 0x7f08010d;

    public static int headerSearchTitleView = 0x7f080124;

    public static int headerSearchView = 0x7f080125;

    public static int homeHeaderView = 0x7f08012a;

    public static int ibtnClearHistory = 0x7f08013d;

    public static int ibtnMore = 0x7f080145;

    public static int iv0 = 0x7f080162;

    public static int iv1 = 0x7f080163;

    public static int iv2 = 0x7f080164;

    public static int ivAgreeProtocol = 0x7f080165;

    public static int ivAiCollect = 0x7f080166;

    public static int ivAiGenerate = 0x7f080167;

    public static int ivAiOrVip = 0x7f080168;

    public static int ivAiUpload = 0x7f080169;

    public static int ivAvatar = 0x7f08016e;

    public static int ivBigCover = 0x7f08016f;

    public static int ivBottomCover = 0x7f080171;

    public static int ivClose = 0x7f080172;

    public static int ivCover = 0x7f080173;

    public static int ivDocIcon = 0x7f080175;

    public static int ivFastCreateBg = 0x7f080178;

    public static int ivFolders = 0x7f080179;

    public static int ivIcon = 0x7f08017d;

    public static int ivLeftCover = 0x7f08017f;

    public static int ivPageCover = 0x7f080184;

    public static int ivPlay = 0x7f080187;

    public static int ivQQLogin = 0x7f080188;

    public static int ivRightCover = 0x7f080189;

    public static int ivSearch = 0x7f08018a;

    public static int ivSetting = 0x7f08018b;

    public static int ivTemplateCover = 0x7f08018c;

    public static int ivTemplatePlay = 0x7f08018d;

    public static int ivTopClose = 0x7f0801c1;

    public static int ivTopCover = 0x7f0801c2;

    public static int ivUploadDocClear = 0x7f0801c6;

    public static int ivUploadDocIcon = 0x7f0801c7;

    public static int ivUserAvatar = 0x7f0801ce;

    public static int ivVipInter = 0x7f0801cf;

    public static int ivWeixinSelect = 0x7f0801d0;

    public static int ivalipaySelect = 0x7f0801d6;

    public static int jzTemplateVideo = 0x7f0801d9;

    public static int jzVideo = 0x7f0801da;

    public static int llAgreeProtocol = 0x7f0801ed;

    public static int llAiCollect = 0x7f0801ee;

    public static int llAiGenerate = 0x7f0801ef;

    public static int llAiPPT = 0x7f0801f0;

    public static int llBigCover = 0x7f0801f3;

    public static int llBottomTab = 0x7f0801f7;

    public static int llBottomTemplate = 0x7f0801f8;

    public static int llCategorys = 0x7f0801f9;

    public static int llExitAccount = 0x7f080203;

    public static int llExportDoc = 0x7f080204;

    public static int llExtNav = 0x7f080205;

    public static int llFastCreate = 0x7f080206;

    public static int llHistory = 0x7f08020c;

    public static int llHistorys = 0x7f08020d;

    public static int llLanguage = 0x7f08020e;

    public static int llLaunch = 0x7f08020f;

    public static int llLeftTemplate = 0x7f080210;

    public static int llMyVip = 0x7f080216;

    public static int llNewDoc = 0x7f080217;

    public static int llOpenVip = 0x7f080219;

    public static int llOrgPassword = 0x7f08021a;

    public static int llPrivacy = 0x7f08021b;

    public static int llRecommends = 0x7f08021c;

    public static int llReplay = 0x7f08021d;

    public static int llRightTemplate = 0x7f08021e;

    public static int llTemplateCreate = 0x7f080221;

    public static int llTemplateCreates = 0x7f080222;

    public static int llTemplateReplay = 0x7f080223;

    public static int llTemplateUse = 0x7f080224;

    public static int llTopTemplate = 0x7f08022d;

    public static int llUploadDoc = 0x7f08022e;

    public static int llUserLoginOrSave = 0x7f080230;

    public static int llWithdraw = 0x7f080232;

    public static int loadingView = 0x7f080236;

    public static int progressBar = 0x7f0802b7;

    public static int recyclerDocs = 0x7f0802ce;

    public static int recyclerFolders = 0x7f0802cf;

    public static int recyclerPages = 0x7f0802d2;

    public static int recyclerRecommends = 0x7f0802d3;

    public static int recyclerTemplates = 0x7f0802d5;

    public static int rlAccountLogin = 0x7f0802e1;

    public static int rlAiOrVip = 0x7f0802e6;

    public static int rlAlipaySelect = 0x7f0802e7;

    public static int rlAppBack = 0x7f0802e8;

    public static int rlAppShare = 0x7f0802ea;

    public static int rlAvatar = 0x7f0802ec;

    public static int rlBottom = 0x7f0802ef;

    public static int rlCategory = 0x7f0802f3;

    public static int rlCategoryItem = 0x7f0802f4;

    public static int rlContainer = 0x7f0802f5;

    public static int rlCoupon = 0x7f0802f8;

    public static int rlCoverContainer = 0x7f0802f9;

    public static int rlCustomer = 0x7f0802fa;

    public static int rlDocItem = 0x7f0802fb;

    public static int rlFastCreate = 0x7f0802fc;

    public static int rlFolder = 0x7f0802fd;

    public static int rlMobile = 0x7f080307;

    public static int rlMyVip = 0x7f080308;

    public static int rlNewDoc = 0x7f080309;

    public static int rlNickName = 0x7f08030a;

    public static int rlOrder = 0x7f08030e;

    public static int rlPageItem = 0x7f08030f;

    public static int rlPrivacy = 0x7f080316;

    public static int rlPwd = 0x7f080317;

    public static int rlQuickLogin = 0x7f080318;

    public static int rlService = 0x7f08031b;

    public static int rlTopView = 0x7f08035d;

    public static int rlWeixinSelect = 0x7f080364;

    public static int rlWxLogin = 0x7f080365;

    public static int swipeRefresh = 0x7f0803b7;

    public static int tabDocIndicator = 0x7f0803b8;

    public static int tabText = 0x7f0803ba;

    public static int topBanner = 0x7f0803e5;

    public static int topTitleView = 0x7f0803e7;

    public static int tvAbout = 0x7f0803f7;

    public static int tvAccountManager = 0x7f0803f8;

    public static int tvAgreeNo = 0x7f0803fd;

    public static int tvAiCollect = 0x7f0803fe;

    public static int tvAlgorithm = 0x7f080400;

    public static int tvAlipay = 0x7f080401;

    public static int tvBottomName = 0x7f080406;

    public static int tvBrowseNum = 0x7f080407;

    public static int tvCancel = 0x7f08040a;

    public static int tvCategory = 0x7f08040b;

    public static int tvCategoryItem = 0x7f08040c;

    public static int tvCollect = 0x7f08040e;

    public static int tvCollectNum = 0x7f08040f;

    public static int tvCopyright = 0x7f080414;

    public static int tvCouponFaceVal = 0x7f080415;

    public static int tvCreateDocx = 0x7f080416;

    public static int tvCreatePdf = 0x7f080417;

    public static int tvCreatePptx = 0x7f080418;

    public static int tvCreateXlsx = 0x7f080419;

    public static int tvCustomer = 0x7f08041a;

    public static int tvCustomerMsgNum = 0x7f08041b;

    public static int tvCycleTime = 0x7f08041d;

    public static int tvDescWordNum = 0x7f080425;

    public static int tvDocEdit = 0x7f08042a;

    public static int tvDocInfo = 0x7f08042b;

    public static int tvDocLimit = 0x7f08042c;

    public static int tvDocName = 0x7f08042d;

    public static int tvExitAccount = 0x7f080432;

    public static int tvExportTitle = 0x7f080435;

    public static int tvFastTitle = 0x7f080436;

    public static int tvFeedback = 0x7f080437;

    public static int tvFolder = 0x7f080438;

    public static int tvForget = 0x7f08043c;

    public static int tvGatherInfo = 0x7f08043e;

    public static int tvHistoryEmpty = 0x7f080441;

    public static int tvHistoryTitle = 0x7f080442;

    public static int tvImportDoc = 0x7f080443;

    public static int tvLanguage = 0x7f080444;

    public static int tvLanguageBrain = 0x7f080445;

    public static int tvLanguageEn = 0x7f080446;

    public static int tvLanguageZh = 0x7f080447;

    public static int tvLeftName = 0x7f080448;

    public static int tvLoginOrSaveDesc = 0x7f08044c;

    public static int tvMobile = 0x7f08044e;

    public static int tvMyVipEndTime = 0x7f080450;

    public static int tvNewTitle = 0x7f080452;

    public static int tvNickName = 0x7f080453;

    public static int tvNickname = 0x7f080454;

    public static int tvNo = 0x7f080455;

    public static int tvOrder = 0x7f080458;

    public static int tvOrderTitle = 0x7f080459;

    public static int tvPageSlide = 0x7f08045a;

    public static int tvPrice = 0x7f08045e;

    public static int tvPrivacy = 0x7f08045f;

    public static int tvPrivacyDesc = 0x7f080460;

    public static int tvPrivacyName = 0x7f080461;

    public static int tvProtocol = 0x7f080462;

    public static int tvPwd = 0x7f080463;

    public static int tvRecommendTitle = 0x7f080465;

    public static int tvRegister = 0x7f080466;

    public static int tvReport = 0x7f080467;

    public static int tvRightName = 0x7f080469;

    public static int tvSearch = 0x7f08046b;

    public static int tvSendCode = 0x7f08046e;

    public static int tvServiceDesc = 0x7f08046f;

    public static int tvSwitchLogin = 0x7f080472;

    public static int tvTemplateDesc = 0x7f080473;

    public static int tvTemplateMore = 0x7f080474;

    public static int tvTemplatePrice = 0x7f080475;

    public static int tvTemplateSearch = 0x7f080476;

    public static int tvTemplateTitle = 0x7f080478;

    public static int tvThemeEdit = 0x7f080479;

    public static int tvTime = 0x7f08047c;

    public static int tvTitle = 0x7f08047d;

    public static int tvTopName = 0x7f08048d;

    public static int tvTotal = 0x7f08048f;

    public static int tvUploadCloudDoc = 0x7f080490;

    public static int tvUploadDocName = 0x7f080491;

    public static int tvUploadLocalDoc = 0x7f080492;

    public static int tvUseApply = 0x7f080493;

    public static int tvUsePrompt = 0x7f080494;

    public static int tvUserLoginOrSave = 0x7f080495;

    public static int tvVipDesc = 0x7f080496;

    public static int tvVipTitle = 0x7f080497;

    public static int tvWeixin = 0x7f080498;

    public static int tvWepay = 0x7f080499;

    public static int tvWithdraw = 0x7f08049a;

    public static int viewBg = 0x7f0804bf;

    public static int viewCoverBg = 0x7f0804c4;

    public static int viewDocPager = 0x7f0804c5;

    public static int viewFitterLine = 0x7f0804c6;

    public static int viewLine = 0x7f0804c9;

    public static int viewSpace = 0x7f0804cb;

    public static int viewStatus = 0x7f0804cc;

    public static int viewTop = 0x7f0804d1;

    public static int webPay = 0x7f0804e2;

    public static int webRechargeVip = 0x7f0804e3;
  }

  public static final class layout {

    private layout() {}

    public static int activity_accont_manager = 0x7f0b002d;

    public static int activity_account_forget = 0x7f0b002e;

    public static int activity_account_login = 0x7f0b002f;

    public static int activity_account_register = 0x7f0b0030;

    public static int activity_account_set_pwd = 0x7f0b0031;

    public static int activity_ai_slide = 0x7f0b0032;

    public static int activity_feedback = 0x7f0b0039;

    public static int activity_folder_docs = 0x7f0b003a;

    public static int activity_folder_manager = 0x7f0b003b;

    public static int activity_home = 0x7f0b003d;

    public static int activity_kdoc_handle = 0x7f0b003e;

    public static int activity_launch = 0x7f0b003f;

    public static int activity_login = 0x7f0b0040;

    public static int activity_my_web_pay = 0x7f0b0041;

    public static int activity_new_slide = 0x7f0b0042;

    public static int activity_order_pay = 0x7f0b0043;

    public static int activity_quick_login = 0x7f0b0044;

    public static int activity_recharge_vip = 0x7f0b0045;

    public static int activity_search_doc = 0x7f0b0047;

    public static int activity_search_doc_lists = 0x7f0b0048;

    public static int activity_search_template = 0x7f0b0049;

    public static int activity_search_template_lists = 0x7f0b004a;

    public static int activity_setting = 0x7f0b004b;

    public static int activity_template_details = 0x7f0b004e;

    public static int activity_user_binding = 0x7f0b004f;

    public static int banner_template_img = 0x7f0b0051;

    public static int banner_template_video_img = 0x7f0b0052;

    public static int bottompayview = 0x7f0b0054;

    public static int create_docs_view = 0x7f0b0055;

    public static int custom_doc_tab = 0x7f0b0057;

    public static int doc_header = 0x7f0b0069;

    public static int doc_item = 0x7f0b006a;

    public static int doc_template_lists_item = 0x7f0b006b;

    public static int folder_item = 0x7f0b006e;

    public static int fragment_cloud_doc = 0x7f0b006f;

    public static int fragment_doc = 0x7f0b0070;

    public static int fragment_home = 0x7f0b0071;

    public static int fragment_local_doc = 0x7f0b0072;

    public static int fragment_my = 0x7f0b0073;

    public static int headersearchtitleview = 0x7f0b0075;

    public static int headersearchview = 0x7f0b0076;

    public static int homeheaderview = 0x7f0b0078;

    public static int mark_ai_edit_view = 0x7f0b0085;

    public static int mark_ai_export_view = 0x7f0b0086;

    public static int new_doc_header = 0x7f0b00ba;

    public static int template_lists_item = 0x7f0b00f2;

    public static int template_page_item = 0x7f0b00f3;

    public static int template_recommend_item = 0x7f0b00f4;

    public static int viptipsview = 0x7f0b0101;
  }

  public static final class mipmap {

    private mipmap() {}

    public static int ai_bg_default = 0x7f0e0000;

    public static int home_fast_create_bg = 0x7f0e0003;

    public static int ic_launcher = 0x7f0e0004;

    public static int icon_ai_file_upload = 0x7f0e0008;

    public static int icon_aippt_logo = 0x7f0e000a;

    public static int icon_alipay = 0x7f0e000b;

    public static int icon_arrow_right = 0x7f0e000c;

    public static int icon_blue_arrow = 0x7f0e000e;

    public static int icon_blue_dd = 0x7f0e000f;

    public static int icon_blue_qq = 0x7f0e0010;

    public static int icon_cloud_doc = 0x7f0e0011;

    public static int icon_code = 0x7f0e0012;

    public static int icon_complaint = 0x7f0e0013;

    public static int icon_coupon = 0x7f0e0014;

    public static int icon_create = 0x7f0e0015;

    public static int icon_create_dark = 0x7f0e0016;

    public static int icon_customer = 0x7f0e0017;

    public static int icon_doc_check = 0x7f0e001b;

    public static int icon_doc_more = 0x7f0e001c;

    public static int icon_doc_uncheck = 0x7f0e001d;

    public static int icon_docx = 0x7f0e001e;

    public static int icon_empty = 0x7f0e0020;

    public static int icon_excel = 0x7f0e0021;

    public static int icon_fast_aippt = 0x7f0e0022;

    public static int icon_file_upload = 0x7f0e0023;

    public static int icon_folder = 0x7f0e0025;

    public static int icon_folders = 0x7f0e0026;

    public static int icon_gray_arrow = 0x7f0e0029;

    public static int icon_home_aippt = 0x7f0e002a;

    public static int icon_home_arrow = 0x7f0e002b;

    public static int icon_home_check = 0x7f0e002c;

    public static int icon_home_import = 0x7f0e002d;

    public static int icon_home_newly = 0x7f0e002e;

    public static int icon_home_uncheck = 0x7f0e002f;

    public static int icon_import_doc = 0x7f0e0030;

    public static int icon_light_gray_arrow = 0x7f0e0031;

    public static int icon_maintenance_upgrade = 0x7f0e0034;

    public static int icon_md = 0x7f0e0051;

    public static int icon_my_check = 0x7f0e0053;

    public static int icon_my_uncheck = 0x7f0e0054;

    public static int icon_pay_selected = 0x7f0e0057;

    public static int icon_pay_unselect = 0x7f0e0058;

    public static int icon_pdf = 0x7f0e0059;

    public static int icon_phone = 0x7f0e005a;

    public static int icon_png = 0x7f0e005b;

    public static int icon_pptx = 0x7f0e005c;

    public static int icon_prev_collect = 0x7f0e005d;

    public static int icon_prev_hots = 0x7f0e005e;

    public static int icon_protocol_selected = 0x7f0e005f;

    public static int icon_protocol_unselect = 0x7f0e0060;

    public static int icon_pwd = 0x7f0e0061;

    public static int icon_screen_arrow = 0x7f0e0062;

    public static int icon_screen_arrow_up = 0x7f0e0063;

    public static int icon_screened_arrow = 0x7f0e0064;

    public static int icon_search = 0x7f0e0065;

    public static int icon_search_history_delete = 0x7f0e0066;

    public static int icon_select_template = 0x7f0e0067;

    public static int icon_setting_dark = 0x7f0e0068;

    public static int icon_share = 0x7f0e0069;

    public static int icon_switch_language = 0x7f0e00e8;

    public static int icon_sync = 0x7f0e00e9;

    public static int icon_template_collect = 0x7f0e00ea;

    public static int icon_template_collected = 0x7f0e00eb;

    public static int icon_template_create = 0x7f0e00ec;

    public static int icon_template_empty = 0x7f0e00ed;

    public static int icon_top_close = 0x7f0e00ee;

    public static int icon_top_search = 0x7f0e00ef;

    public static int icon_txt = 0x7f0e00f0;

    public static int icon_unknown = 0x7f0e00f1;

    public static int icon_user = 0x7f0e00f3;

    public static int icon_user_login_logo = 0x7f0e00f4;

    public static int icon_vip_tips = 0x7f0e00f5;

    public static int icon_wepay = 0x7f0e00f6;

    public static int icon_white_play = 0x7f0e00f7;

    public static int icon_white_wx = 0x7f0e00f8;
  }

  public static final class string {

    private string() {}

    public static int account_forget = 0x7f11001b;

    public static int account_login = 0x7f11001c;

    public static int account_pwd_login = 0x7f11001d;

    public static int account_register = 0x7f11001e;

    public static int ai_language = 0x7f110023;

    public static int ai_language_brain = 0x7f110024;

    public static int ai_language_en = 0x7f110025;

    public static int ai_language_zh = 0x7f110026;

    public static int aippt = 0x7f110027;

    public static int aippt_doc = 0x7f110028;

    public static int algorithm = 0x7f110029;

    public static int app_name = 0x7f11002b;

    public static int binding_mobile = 0x7f11002e;

    public static int cloud_doc = 0x7f11003a;

    public static int collect_ed = 0x7f11003b;

    public static int collect_un = 0x7f11003c;

    public static int customer = 0x7f11003e;

    public static int doc_handle_way = 0x7f110047;

    public static int edit = 0x7f110048;

    public static int empty_doc = 0x7f110049;

    public static int exit_account = 0x7f11004c;

    public static int export_create = 0x7f11004d;

    public static int export_doc = 0x7f11004e;

    public static int fast_create = 0x7f110052;

    public static int folder_manager = 0x7f110054;

    public static int folder_move = 0x7f110055;

    public static int folder_show = 0x7f110056;

    public static int my_about = 0x7f1100e1;

    public static int my_account_manager = 0x7f1100e2;

    public static int my_customer = 0x7f1100e3;

    public static int my_feedback = 0x7f1100e4;

    public static int my_report = 0x7f1100e5;

    public static int my_vip = 0x7f1100e6;

    public static int new_create = 0x7f1100e7;

    public static int no_empty_doc = 0x7f1100e8;

    public static int no_empty_folder = 0x7f1100e9;

    public static int order_pay = 0x7f1100eb;

    public static int privacy = 0x7f1100f3;

    public static int protocol = 0x7f1100f4;

    public static int select_export_way = 0x7f11014d;

    public static int send_code = 0x7f11014e;

    public static int set_pwd = 0x7f11014f;

    public static int setting = 0x7f110150;

    public static int tab_doc = 0x7f110167;

    public static int tab_home = 0x7f110168;

    public static int tab_my = 0x7f110169;

    public static int template_create = 0x7f11016a;

    public static int user_login = 0x7f11018e;

    public static int withdraw = 0x7f110190;

    public static int wx_login = 0x7f110191;
  }

  public static final class style {

    private style() {}

    public static int DocTabButton = 0x7f120123;

    public static int TabDocLayoutAppearance = 0x7f12019d;

    public static int Theme_Norsavio = 0x7f12027c;

    public static int Theme_Norsavio_Immerse = 0x7f12027d;

    public static int Theme_Norsavio_White = 0x7f12027e;
  }

  public static final class xml {

    private xml() {}

    public static int backup_rules = 0x7f140000;

    public static int data_extraction_rules = 0x7f140001;
  }

  public static final class color {

    private color() {}

    public static int color_grey = 0x7f05003d;

    public static int color_transparent_03 = 0x7f05003f;

    public static int color_transparent_20 = 0x7f050043;

    public static int color_transparent_30 = 0x7f050044;

    public static int color_transparent_40 = 0x7f050045;

    public static int color_transparent_50 = 0x7f050046;

    public static int submit_defalut = 0x7f050332;

    public static int submit_pressed = 0x7f050333;

    public static int tab_normal = 0x7f05033a;

    public static int tab_press = 0x7f05033b;

    public static int theme_blue = 0x7f05033d;

    public static int theme_blue_pressed = 0x7f05033e;

    public static int theme_orange = 0x7f05033f;

    public static int theme_orange_pressed = 0x7f050340;

    public static int theme_red = 0x7f050341;
  }
}
