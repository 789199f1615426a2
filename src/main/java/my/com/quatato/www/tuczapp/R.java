package my.com.quatato.www.tuczapp;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int PhoneColor = 0x7f050000;
        public static int active_dot = 0x7f05001c;
        public static int backGround = 0x7f05001f;
        public static int colorAccent = 0x7f050032;
        public static int colorPrimary = 0x7f050033;
        public static int colorPrimaryDark = 0x7f050034;
        public static int color_btn = 0x7f050035;
        public static int color_preloader_center = 0x7f050036;
        public static int color_preloader_end = 0x7f050037;
        public static int color_preloader_start = 0x7f050038;
        public static int inactive_dot = 0x7f050074;
        public static int tab_highlight = 0x7f050319;
        public static int transparent = 0x7f05031c;
    }

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 0x7f060051;
        public static int activity_vertical_margin = 0x7f060052;
        public static int appbar_padding_top = 0x7f060053;
        public static int dots_height = 0x7f060093;
        public static int dots_margin_bottom = 0x7f060094;
        public static int fab_margin = 0x7f060095;
        public static int latest_margin_bottom = 0x7f0600a3;
        public static int latest_margin_top = 0x7f0600a4;
    }

    public static final class drawable {
        private drawable() {}

        public static int burger = 0x7f070082;
        public static int circle = 0x7f070083;
        public static int contactus = 0x7f070097;
        public static int delete = 0x7f070098;
        public static int hours = 0x7f0700a0;
        public static int ic_launcher_background = 0x7f0700ab;
        public static int ic_launcher_foreground = 0x7f0700ac;
        public static int logo_launch = 0x7f0700b6;
        public static int minus = 0x7f0700cc;
        public static int photo = 0x7f070100;
        public static int plus = 0x7f070101;
        public static int progress = 0x7f070102;
        public static int refresh = 0x7f070103;
        public static int rnd_purple = 0x7f070104;
        public static int rnd_white = 0x7f070105;
        public static int tab_bar_background = 0x7f070106;
        public static int tab_bar_background_selected = 0x7f070107;
    }

    public static final class id {
        private id() {}

        public static int Cadr = 0x7f080004;
        public static int Cbarcode = 0x7f080005;
        public static int Ccontactus = 0x7f080006;
        public static int Cdesc = 0x7f080007;
        public static int Cdistance = 0x7f080008;
        public static int Cemail = 0x7f080009;
        public static int Chours = 0x7f08000a;
        public static int Cic = 0x7f08000b;
        public static int Cimage = 0x7f08000c;
        public static int Cinput = 0x7f08000d;
        public static int Citem = 0x7f08000e;
        public static int Clogo = 0x7f08000f;
        public static int Cmember = 0x7f080010;
        public static int Cmerchant = 0x7f080011;
        public static int Cname = 0x7f080012;
        public static int Coperation = 0x7f080013;
        public static int Cpostcd = 0x7f080014;
        public static int Creject = 0x7f080015;
        public static int Cstate = 0x7f080016;
        public static int Ctel = 0x7f080017;
        public static int Ctitle = 0x7f080018;
        public static int Curl1 = 0x7f080019;
        public static int Curl2 = 0x7f08001a;
        public static int Curl3 = 0x7f08001b;
        public static int Ddob = 0x7f08001c;
        public static int ImageVcher = 0x7f08001e;
        public static int ImageView1 = 0x7f08001f;
        public static int Layout98 = 0x7f080020;
        public static int Ldropship = 0x7f080021;
        public static int StoreList = 0x7f080029;
        public static int TableLayout01 = 0x7f08002c;
        public static int TableLayout02 = 0x7f08002d;
        public static int TableRow01 = 0x7f08002e;
        public static int TableRow02 = 0x7f08002f;
        public static int TableRow03 = 0x7f080030;
        public static int VcherList = 0x7f080031;
        public static int action_settings = 0x7f080068;
        public static int btnTel = 0x7f08008c;
        public static int btn_Card = 0x7f08008d;
        public static int btn_kadria = 0x7f08008e;
        public static int btn_save = 0x7f08008f;
        public static int btn_skip = 0x7f080090;
        public static int imageView = 0x7f080111;
        public static int layout0 = 0x7f08011f;
        public static int layout1 = 0x7f080120;
        public static int layout10 = 0x7f080121;
        public static int layout1_5 = 0x7f080122;
        public static int layout2 = 0x7f080123;
        public static int layout3 = 0x7f080124;
        public static int layout4 = 0x7f080125;
        public static int layout5 = 0x7f080126;
        public static int layout6 = 0x7f080127;
        public static int layout7 = 0x7f080128;
        public static int layout8 = 0x7f080129;
        public static int layout9 = 0x7f08012a;
        public static int layout_barcode = 0x7f08012b;
        public static int layoutview = 0x7f08012c;
        public static int mapView = 0x7f080137;
        public static int menu_company = 0x7f080151;
        public static int menu_exchange = 0x7f080152;
        public static int menu_exist = 0x7f080153;
        public static int menu_refresh = 0x7f080154;
        public static int menu_scan = 0x7f080155;
        public static int menu_user = 0x7f080156;
        public static int menu_version = 0x7f080157;
        public static int menu_voucher = 0x7f080158;
        public static int pager = 0x7f0801a2;
        public static int pager_title_strip = 0x7f0801a3;
        public static int progressBar = 0x7f0801b3;
        public static int radioFemale = 0x7f0801b7;
        public static int radioGender = 0x7f0801b8;
        public static int radioMale = 0x7f0801b9;
        public static int radioMarital = 0x7f0801ba;
        public static int radioMarried = 0x7f0801bb;
        public static int radioSingle = 0x7f0801bc;
        public static int scan_button = 0x7f0801cc;
        public static int tabs = 0x7f080207;
        public static int textView = 0x7f08021d;
        public static int textView2 = 0x7f08021e;
        public static int textView2_5 = 0x7f08021f;
        public static int textView3 = 0x7f080220;
        public static int textView4 = 0x7f080221;
        public static int textView5 = 0x7f080222;
        public static int textView6 = 0x7f080223;
        public static int textView7 = 0x7f080224;
        public static int toolbar = 0x7f080233;
        public static int txtbar = 0x7f080242;
        public static int view_pager = 0x7f08024b;
        public static int voucher = 0x7f080253;
        public static int webview = 0x7f080254;
    }

    public static final class layout {
        private layout() {}

        public static int activity_grid = 0x7f0b001c;
        public static int activity_main = 0x7f0b001d;
        public static int dshp_scn = 0x7f0b002e;
        public static int existuser = 0x7f0b002f;
        public static int fragment_notification = 0x7f0b0030;
        public static int logo_page = 0x7f0b0033;
        public static int news = 0x7f0b0067;
        public static int notification = 0x7f0b0068;
        public static int prevbar = 0x7f0b006f;
        public static int spinner_item = 0x7f0b0073;
        public static int store = 0x7f0b0074;
        public static int store_grid = 0x7f0b0075;
        public static int user = 0x7f0b0077;
        public static int vcher = 0x7f0b0078;
        public static int vcher_grid = 0x7f0b0079;
        public static int voucher = 0x7f0b007a;
        public static int webview = 0x7f0b007b;
    }

    public static final class menu {
        private menu() {}

        public static int menu_main = 0x7f0d0000;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0001;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f11001c;
        public static int google_maps_key = 0x7f110049;
        public static int xml_6000000000015 = 0x7f1100c6;
        public static int xml_address = 0x7f1100c7;
        public static int xml_barcode = 0x7f1100c8;
        public static int xml_birthday = 0x7f1100c9;
        public static int xml_business_hours = 0x7f1100ca;
        public static int xml_card_no = 0x7f1100cb;
        public static int xml_cheras_kl = 0x7f1100cc;
        public static int xml_description = 0x7f1100cd;
        public static int xml_dropshipper = 0x7f1100ce;
        public static int xml_email_address = 0x7f1100cf;
        public static int xml_female = 0x7f1100d0;
        public static int xml_gender = 0x7f1100d1;
        public static int xml_ic = 0x7f1100d2;
        public static int xml_id_no = 0x7f1100d3;
        public static int xml_image = 0x7f1100d4;
        public static int xml_item = 0x7f1100d5;
        public static int xml_male = 0x7f1100d6;
        public static int xml_map = 0x7f1100d7;
        public static int xml_marital_status = 0x7f1100d8;
        public static int xml_married = 0x7f1100d9;
        public static int xml_merchant = 0x7f1100da;
        public static int xml_mobile_number = 0x7f1100db;
        public static int xml_name = 0x7f1100dc;
        public static int xml_nric_passport = 0x7f1100dd;
        public static int xml_nric_passport_optional = 0x7f1100de;
        public static int xml_phone = 0x7f1100df;
        public static int xml_post_code = 0x7f1100e0;
        public static int xml_save = 0x7f1100e1;
        public static int xml_scan_referral_s_barcode_or_qr_code = 0x7f1100e2;
        public static int xml_search = 0x7f1100e3;
        public static int xml_selling_platform_e_g_facebook_shopee_instagram_url_links = 0x7f1100e4;
        public static int xml_show_barcode = 0x7f1100e5;
        public static int xml_single = 0x7f1100e6;
        public static int xml_skip = 0x7f1100e7;
        public static int xml_state = 0x7f1100e8;
        public static int xml_tel = 0x7f1100e9;
        public static int xml_title = 0x7f1100ea;
        public static int xml_url1 = 0x7f1100eb;
        public static int xml_url2 = 0x7f1100ec;
        public static int xml_url3 = 0x7f1100ed;
        public static int xml_voucher = 0x7f1100ee;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f12000b;
        public static int AppTheme_AppBarOverlay = 0x7f12000c;
        public static int AppTheme_NoActionBar = 0x7f12000d;
        public static int AppTheme_PopupOverlay = 0x7f12000e;
        public static int Base_Theme_TuczApp = 0x7f12007c;
        public static int Theme_TuczApp = 0x7f12027a;
        public static int myActionBar = 0x7f12046d;
        public static int myActionBar_ActionBar_Tab = 0x7f12046e;
        public static int myTool = 0x7f12046f;
        public static int myToolBar = 0x7f120470;
        public static int mytitleText = 0x7f120471;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f140000;
        public static int data_extraction_rules = 0x7f140001;
        public static int kadria_hdr = 0x7f140002;
        public static int kadria_sys = 0x7f140003;
        public static int provider_paths = 0x7f140004;
    }
}
