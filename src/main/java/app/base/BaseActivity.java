package app.base;

/**
 * Base of app.theme.ThemeBaseActivity. It needs the same members as AppBaseActivity (the
 * context field), so it is that class under its other name.
 */
public class BaseActivity extends AppBaseActivity {
}
