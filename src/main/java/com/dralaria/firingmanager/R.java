package com.dralaria.firingmanager;

public final class R {
    public static final class string {
        public static final int app_name = 2131165184;
        public static final int hello = 2131165185;
    }
    public static final class raw {
        public static final int beep=0x7f040000;
        public static final int realm_properties=0x7f040001;
    }
    public static final class layout {
        public static final int activity_equal_code=0x7f030000;
        public static final int capture = 0x7f030001;
        public static final int default_carme = 0x7f030002;
        public static final int result_item = 0x7f030003;
        public static final int shop_item = 0x7f030004;
    }
    public static final class id {
        public static final int auto_focus=0x7f060000;
        public static final int decode=0x7f060001;
        public static final int decode_failed=0x7f060002;
        public static final int decode_succeeded=0x7f060003;
        public static final int encode_failed=0x7f060004;
        public static final int encode_succeeded=0x7f060005;
        public static final int launch_product_query=0x7f060006;
        public static final int quit=0x7f060007;
        public static final int restart_preview=0x7f060008;
        public static final int return_scan_result=0x7f060009;
        public static final int search_book_contents_failed=0x7f06000a;
        public static final int search_book_contents_succeeded=0x7f06000b;
        public static final int title_view = 0x7f06000c;
        public static final int left_title = 0x7f06000d;
        public static final int title = 0x7f06000e;
        public static final int codeCount = 0x7f06000f;
        public static final int order_num = 0x7f060010;
        public static final int curstom_name = 0x7f060011;
        public static final int ck_code = 0x7f060012;
        public static final int ck_name = 0x7f060013;
        public static final int shop_list = 0x7f060014;
        public static final int code_list = 0x7f060015;
        public static final int bar_Code = 0x7f060016;
        public static final int submit = 0x7f060017;
        public static final int preview_view = 0x7f060018;
        public static final int viewfinder_view = 0x7f060019;
        public static final int surfaceView = 0x7f06001a;
        public static final int preview = 0x7f06001b;
        public static final int takeCarme = 0x7f06001c;
        public static final int bottom_lin = 0x7f06001d;
        public static final int cancle = 0x7f06001e;
        public static final int sure_back = 0x7f06001f;
        public static final int delete = 0x7f060023;
        public static final int rowNum = 0x7f060020;
        public static final int shop_code = 0x7f060021;
        public static final int wymms = 0x7f060022;
        public static final int shopinfo = 0x7f060024;
    }

    public static final class drawable {
        public static final int back = 0x7f020000;
        public static final int back_white = 0x7f020001;
        public static final int btn_style = 0x7f020002;
        public static final int carme_carme = 0x7f020003;
        public static final int count_remind = 0x7f020004;
        public static final int ic_cab_done_holo_dark = 0x7f020005;
        public static final int ic_clear_normal = 0x7f020006;
        public static final int icon=0x7f020007;
        public static final int perm_group_camera = 0x7f020008;
        public static final int push = 0x7f020009;
    }
    public static final class color {
        public static final int bg_color = 0x7f050000;
        public static final int red = 0x7f050009;
        public static final int grgray = 0x7f050004;
        public static final int header = 0x7f050005;
        public static final int green = 0x7f050003;
        public static final int viewfinder_mask=0x7f05001c;
        public static final int result_view=0x7f05000e;
        public static final int possible_result_points=0x7f050008;
        public static final int sbc_header_view=0x7f050010;
        public static final int help_button_view=0x7f050006;
        public static final int white=0x7f05001d;
        public static final int help_view=0x7f050007;
        public static final int result_text=0x7f05000d;
        public static final int encode_view=0x7f050002;
        public static final int sbc_header_text=0x7f05000f;
        public static final int share_text=0x7f050015;
        public static final int sbc_snippet_text=0x7f050014;
        public static final int result_points=0x7f05000c;
        public static final int result_image_border=0x7f05000a;
        public static final int contents_text=0x7f050001;
        public static final int sbc_layout_view=0x7f050011;
        public static final int viewfinder_frame=0x7f05001a;
        public static final int share_view=0x7f050016;
        public static final int result_minor_text=0x7f05000b;
        public static final int sbc_list_item=0x7f050012;
        public static final int sbc_page_number_text=0x7f050013;
        public static final int transparent=0x7f050019;
        public static final int status_text=0x7f050017;
        public static final int viewfinder_laser=0x7f05001b;
        public static final int status_view=0x7f050018;
    }

    public static final class attr {}

}
