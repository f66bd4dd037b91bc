package com.ixmeria.tiaotiaotong;

/**
 * Shows the help page whose address comes in the APP_CARGO_SYS_HELP_HTM extra.
 */
public class HelpActivity extends CorpInfoActivity {

    @Override
    protected String getPageUrl() {
        return getIntent().getStringExtra("APP_CARGO_SYS_HELP_HTM");
    }
}
