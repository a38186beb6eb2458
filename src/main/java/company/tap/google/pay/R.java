package company.tap.google.pay;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int book_with_googlepay_button_content = 2131165353;

    public static int buy_with_googlepay_button_content = 2131165368;

    public static int checkout_with_googlepay_button_content = 2131165379;

    public static int donate_with_googlepay_button_content = 2131165447;

    public static int googlepay_button_background_shape = 2131165589;

    public static int googlepay_button_content = 2131165590;

    public static int googlepay_button_no_shadow_background = 2131165591;

    public static int googlepay_button_no_shadow_background_image = 2131165592;

    public static int googlepay_button_overlay = 2131165593;

    public static int order_with_googlepay_button_content = 2131165760;

    public static int pay_with_googlepay_button_content = 2131165768;

    public static int subscribe_with_googlepay_button_content = 2131165811;
  }

  public static final class id {
    private id() {}

    public static int googlePayButton = 2131231240;

    public static int mainLL = 2131231331;
  }

  public static final class layout {
    private layout() {}

    public static int activity_google_api = 2131427358;

    public static int book_with_googlepay_button = 2131427366;

    public static int buy_with_google_pay = 2131427370;

    public static int checkout_with_googlepay_button = 2131427372;

    public static int donate_with_google_pay = 2131427398;

    public static int google_pay_layout = 2131427496;

    public static int googlepay_button = 2131427497;

    public static int order_with_googlepay_button = 2131427573;

    public static int pay_with_google_pay = 2131427575;

    public static int plain_googlepay_button = 2131427577;

    public static int subscribe_with_google_pay = 2131427585;
  }

  public static final class string {
    private string() {}

    public static int enryptkey = 2131755128;

    public static int enryptkeyProduction = 2131755129;

    public static int internet_connectivity_message = 2131755356;
  }
}
