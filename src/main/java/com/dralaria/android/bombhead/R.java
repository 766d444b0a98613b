package com.dralaria.android.bombhead;

public final class R {
    private R() {}

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 0x7f010000;
        public static final int activity_vertical_margin = 0x7f010001;
    }

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher = 0x7f020000;
        public static final int splash_screen = 0x7f020001;
    }

    public static final class id {
        private id() {}

        public static final int action_settings = 0x7f030000;
        public static final int imageView1 = 0x7f030001;
        public static final int selectLevelID = 0x7f030002;
    }

    public static final class layout {
        private layout() {}

        public static final int splash_screen = 0x7f040000;
    }

    public static final class menu {
        private menu() {}

        public static final int main = 0x7f050000;
    }

    public static final class raw {
        private raw() {}

        public static final int acid_fizz = 0x7f060000;
        public static final int baby = 0x7f060001;
        public static final int blank_sound = 0x7f060002;
        public static final int bomb_defuse = 0x7f060003;
        public static final int bomb_defused = 0x7f060004;
        public static final int bomb_drop = 0x7f060005;
        public static final int bong = 0x7f060006;
        public static final int button_beep = 0x7f060007;
        public static final int button_click = 0x7f060008;
        public static final int button_press = 0x7f060009;
        public static final int collect = 0x7f06000a;
        public static final int countdown_beep = 0x7f06000b;
        public static final int countdown_beep_high = 0x7f06000c;
        public static final int cursor = 0x7f06000d;
        public static final int door_close_01 = 0x7f06000e;
        public static final int door_open_01 = 0x7f06000f;
        public static final int dripping = 0x7f060010;
        public static final int electric_arc_short_1 = 0x7f060011;
        public static final int electric_arc_short_2 = 0x7f060012;
        public static final int electric_arc_short_3 = 0x7f060013;
        public static final int electricity_arcing = 0x7f060014;
        public static final int electricity_arcing_2s = 0x7f060015;
        public static final int elevator_start = 0x7f060016;
        public static final int elevator_stop = 0x7f060017;
        public static final int end_of_level = 0x7f060018;
        public static final int engine1 = 0x7f060019;
        public static final int exit_door_close = 0x7f06001a;
        public static final int exit_door_open = 0x7f06001b;
        public static final int explosion_1 = 0x7f06001c;
        public static final int explosion_2 = 0x7f06001d;
        public static final int explosion_3 = 0x7f06001e;
        public static final int explosion_4 = 0x7f06001f;
        public static final int factory_door_open = 0x7f060020;
        public static final int factory_door_short = 0x7f060021;
        public static final int front_screen = 0x7f060022;
        public static final int game = 0x7f060023;
        public static final int game_play = 0x7f060024;
        public static final int growl = 0x7f060025;
        public static final int head_explode_scream = 0x7f060026;
        public static final int head_remove = 0x7f060027;
        public static final int head_replace = 0x7f060028;
        public static final int health_full = 0x7f060029;
        public static final int health_partial = 0x7f06002a;
        public static final int helicopter = 0x7f06002b;
        public static final int laser_hit = 0x7f06002c;
        public static final int laser_off = 0x7f06002d;
        public static final int laser_on = 0x7f06002e;
        public static final int laugh1 = 0x7f06002f;
        public static final int laugh2 = 0x7f060030;
        public static final int laugh3 = 0x7f060031;
        public static final int laugh4 = 0x7f060032;
        public static final int laugh_loud = 0x7f060033;
        public static final int level_complete = 0x7f060034;
        public static final int levels = 0x7f060035;
        public static final int metal_clank = 0x7f060036;
        public static final int police1 = 0x7f060037;
        public static final int police2 = 0x7f060038;
        public static final int power_down = 0x7f060039;
        public static final int rain = 0x7f06003a;
        public static final int rejected = 0x7f06003b;
        public static final int rejected_quiet = 0x7f06003c;
        public static final int robot_arm_1 = 0x7f06003d;
        public static final int robot_arm_2 = 0x7f06003e;
        public static final int robot_groan = 0x7f06003f;
        public static final int robot_holder_extend = 0x7f060040;
        public static final int robot_power_on_beep = 0x7f060041;
        public static final int room_select = 0x7f060042;
        public static final int secret = 0x7f060043;
        public static final int shield_down = 0x7f060044;
        public static final int shield_impact = 0x7f060045;
        public static final int shield_up = 0x7f060046;
        public static final int shockwave = 0x7f060047;
        public static final int spin_bot = 0x7f060048;
        public static final int splitter_bot = 0x7f060049;
        public static final int swarm_bot_emitter = 0x7f06004a;
        public static final int teleport = 0x7f06004b;
        public static final int texture_game = 0x7f06004c;
        public static final int texture_intro = 0x7f06004d;
        public static final int texture_menu = 0x7f06004e;
        public static final int thunder1 = 0x7f06004f;
        public static final int thunder2 = 0x7f060050;
        public static final int time_add_complete = 0x7f060051;
        public static final int time_add_tick = 0x7f060052;
        public static final int tire_screech_1 = 0x7f060053;
        public static final int tire_screech_2 = 0x7f060054;
        public static final int tire_screech_3 = 0x7f060055;
        public static final int trip_hammer = 0x7f060056;
        public static final int unlock = 0x7f060057;
        public static final int van_door_opening = 0x7f060058;
        public static final int van_drive_off = 0x7f060059;
        public static final int van_engine_interior = 0x7f06005a;
        public static final int van_engine_loop = 0x7f06005b;
        public static final int van_engine_quiet = 0x7f06005c;
        public static final int van_passing = 0x7f06005d;
        public static final int van_stop = 0x7f06005e;
        public static final int walker_footstep = 0x7f06005f;
        public static final int weapon_multiple = 0x7f060060;
        public static final int weapon_single = 0x7f060061;
        public static final int weapon_start = 0x7f060062;
        public static final int weapon_stop = 0x7f060063;
    }

    public static final class string {
        private string() {}

        public static final int action_settings = 0x7f070000;
        public static final int app_name = 0x7f070001;
        public static final int hello_world = 0x7f070002;
    }

    public static final class style {
        private style() {}

        public static final int Theme_Dralaria = 0x7f080000;
    }
}
