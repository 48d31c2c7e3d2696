package com.calvotro.android.sdk;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        /**
         * Theme to use if the rotate to merchant dialog fragment is shown as a dialog
         */
        public static int rotateToMerchantDialogTheme = 0x7f0300e3;
    }

    public static final class bool {
        private bool() {}

        /**
         * Boolean indicating if the return to merchant string is all caps
         */
        public static int return_to_merchant_all_caps = 0x7f040002;

        /**
         * Boolean indicating if the return to merchant string is a single line
         */
        public static int return_to_merchant_single_line = 0x7f040003;
    }

    public static final class color {
        private color() {}

        /**
         * Background color for return to merchant
         */
        public static int background_return_to_merchant = 0x7f050021;

        /**
         * Color of the return to merchant message text
         */
        public static int return_to_merchant_text = 0x7f050062;
    }

    public static final class dimen {
        private dimen() {}

        /**
         * Margin to the left of the return to merchant icon
         */
        public static int return_to_merchant_icon_margin_left = 0x7f060070;

        /**
         * Size of the return to merchant instructions text
         */
        public static int return_to_merchant_instr_text_size = 0x7f060071;

        /**
         * Margin to the bottom of the return to merchant title text
         */
        public static int return_to_merchant_title_margin_bottom = 0x7f060072;

        /**
         * Margin to the top of the return to merchant title text
         */
        public static int return_to_merchant_title_margin_top = 0x7f060073;

        /**
         * Size of the return to merchant title text
         */
        public static int return_to_merchant_title_text_size = 0x7f060074;
    }

    public static final class drawable {
        private drawable() {}

        /**
         * Return to merchant icon
         */
        public static int return_to_merchant = 0x7f0700b1;

        /**
         * Customer to Merchant icon
         */
        public static int rotate_customer_to_merchant = 0x7f0700b2;

        /**
         * Merchant to Customer icon
         */
        public static int rotate_merchant_to_customer = 0x7f0700b3;
    }

    public static final class id {
        private id() {}
        public static int instruction = 0x7f08006a;
        public static int mainLayout = 0x7f080072;
        public static int rotateInstructions = 0x7f080087;
        public static int title = 0x7f0800b7;
    }

    public static final class layout {
        private layout() {}

        /**
         * Return to merchant dialog fragment layout
         */
        public static int return_to_merchant_dialog_fragment = 0x7f0b0025;

        /**
         * Merchant to Customer rotation indications
         */
        public static int rotate_to_customer_dialog_fragment = 0x7f0b0026;

        /**
         * Customer to Merchant rotation indications
         */
        public static int rotate_to_merchant_dialog_fragment = 0x7f0b0027;
    }

    public static final class string {
        private string() {}

        /**
         * Description describing back to register
         */
        public static int backToRegisterDescription = 0x7f0e0025;

        /**
         * Print button label
         */
        public static int print_label = 0x7f0e00e7;

        /**
         * Register uri
         */
        public static int register_uri = 0x7f0e00f0;

        /**
         * Return to merchant string
         */
        public static int returnToMerchant = 0x7f0e00f4;

        /**
         * Font used for the return to merchant text
         */
        public static int returnToMerchantFontFamily = 0x7f0e00f5;

        /**
         * Payment successful string shown on return to merchant
         */
        public static int returnToMerchantPaymentSuccessful = 0x7f0e00f6;

        /**
         * Return to merchant title
         */
        public static int returnToMerchantTitle = 0x7f0e00f7;

        /**
         * Rotate instructions string
         */
        public static int rotateInstructions = 0x7f0e00f8;

        /**
         * The title of the activity when choosing an account
         */
        public static int title_activity_account_chooser = 0x7f0e010c;
    }

    public static final class style {
        private style() {}

        /**
         * Dialog theme with no window
         */
        public static int DialogThemeNoWindow = 0x7f0f00a1;

        /**
         * Style for rotate instructions
         */
        public static int Instructions = 0x7f0f00a7;

        /**
         * Style for Return To Merchant instructions text
         */
        public static int ReturnToMerchantInstructions = 0x7f0f00b2;

        /**
         * Return To Merchant title text style
         */
        public static int ReturnToMerchantTitle = 0x7f0f00b3;

        /**
         * Merchant to Customer rotation styles
         */
        public static int RotateToCustomer = 0x7f0f00b4;

        /**
         * Customer to Merchant rotation styles
         */
        public static int RotateToMerchant = 0x7f0f00b5;
    }
}
