/*
 * Builds a script-visible modal alert: a vertical box holding a centred title, a message label,
 * and a bar with one or two buttons. Scripts create it as class "Alert", set title, message and
 * listener as properties, add buttons, then call show. show places the alert inside a dimmed
 * full-screen wrapper pushed as a screen. The alert listens to its own buttons, and a click pops
 * the screen and reports the button's text to the listener's alertDismissed.
 */
package unnamed;

public class AlertView extends View implements ButtonListener {
    public LabelView titleLabel;
    public LabelView messageLabel;
    private Button firstButton;
    private Button secondButton;
    private int buttonCount = 0;
    private View buttonBar = null;
    private Handle listener = null;
    
    /**
     * Both addButton and addCancelButton map to one shared AddButtonFunction instance, and the
     * class is committed only after every function and property name has been added.
     */
    public static void registerProperties() {
        ScriptClass.registerClass("Alert", AlertView.class);
        ScriptClass.extendClass("View");
        final AddButtonFunction addButtonFunction = new AddButtonFunction();
        ScriptClass.addFunction("addButton", addButtonFunction);
        ScriptClass.addFunction("addCancelButton", addButtonFunction);
        ScriptClass.addFunction("show", new ShowAlertFunction());
        ScriptClass.addPropertyName("title");
        ScriptClass.addPropertyName("message");
        ScriptClass.addPropertyName("listener");
        ScriptClass.commitClass();
    }
    
    /**
     * Children are added title, message, then button bar, which is their top-to-bottom order under
     * the vertical box layout.
     */
    public AlertView() {
        super("Alert");
        this.marginLeft = 3.0;
        this.marginRight = 3.0;
        this.preferredHeight = 0.0;
        this.resizeToContent = true;
        this.backImage = "alertbox_back.300.9.png";
        this.layoutManager = LayoutManagers.verticalBoxLayout;
        this.titleLabel = new LabelView();
        this.titleLabel.align = 'c';
        this.titleLabel.setWhiteFontColor();
        this.titleLabel.preferredHeight = 4.0;
        this.titleLabel.layoutHint = 1;
        this.messageLabel = new LabelView();
        this.messageLabel.align = 'c';
        this.messageLabel.setWhiteFontColor();
        this.messageLabel.setPadding(2.0);
        this.messageLabel.preferredHeight = 8.0;
        this.messageLabel.resizeToContent = true;
        this.buttonBar = new View();
        this.buttonBar.preferredHeight = 7.6;
        this.buttonBar.layoutHint = 2;
        this.addSubView(this.titleLabel);
        this.addSubView(this.messageLabel);
        this.addSubView(this.buttonBar);
    }
    
    public final void performLayout() {
        super.performLayout();
    }
    
    /**
     * Boolean and numeric properties are dropped here and are not forwarded to View.
     */
    protected final void setBooleanProperty(final String name, final boolean value) {
    }
    
    protected final void setNumericProperty(final String name, final double value) {
    }
    
    /**
     * Only title and message are handled here, by writing them into the labels; any other name
     * falls through to View.
     */
    protected final void setStringProperty(final String name, final String value) {
        if ("title".equals(name)) {
            this.titleLabel.setText(value);
            return;
        }
        if ("message".equals(name)) {
            this.messageLabel.setText(value);
            return;
        }
        super.setStringProperty(name, value);
    }
    
    protected final void applyExtraProperty(final String name, final Callback callback) {
    }
    
    /**
     * Stores the handle that onButtonClicked later calls; a value that is not a Handle makes the
     * cast throw ClassCastException.
     */
    protected final void setObjectProperty(final String name, final Object value) {
        if ("listener".equals(name)) {
            this.listener = (Handle)value;
            return;
        }
        super.setObjectProperty(name, value);
    }
    
    /**
     * The first button takes the single-button images. The second switches the bar to a two-column
     * grid and restyles the first button as the left half and itself as the right half. A third
     * call throws.
     */
    public final void addButton(final String text) {
        ++this.buttonCount;
        final Button button = new Button();
        button.setFontColor(16777215);
        button.text = text;
        button.preferredHeight = 8.0;
        button.listener = this;
        if (this.buttonCount == 1) {
            this.firstButton = button;
            button.normalImage = "alertbox_button_single.300.9.png";
            button.focusedImage = "alertbox_button_single_sel.300.9.png";
            button.pressedImage = "alertbox_button_single_sel.300.9.png";
            this.buttonBar.addSubView(this.firstButton);
            return;
        }
        if (this.buttonCount == 2) {
            this.buttonBar.layoutManager = LayoutManagers.getGridLayout(2, 1);
            this.secondButton = button;
            this.firstButton.normalImage = "alertbox_button_left.300.9.png";
            this.firstButton.pressedImage = "alertbox_button_left_sel.300.9.png";
            this.firstButton.focusedImage = "alertbox_button_left_sel.300.9.png";
            this.secondButton.normalImage = "alertbox_button_right.300.9.png";
            this.secondButton.pressedImage = "alertbox_button_right_sel.300.9.png";
            this.secondButton.focusedImage = "alertbox_button_right_sel.300.9.png";
            this.buttonBar.addSubView(this.secondButton);
            return;
        }
        throw new RuntimeException("Alert supports a maximum of 2 buttons");
    }
    
    /**
     * Wraps the alert in a new View with back colour 0, opacity 128 and a centre layout, then
     * pushes that wrapper, not the alert, as the screen.
     */
    public final void show() {
        final View view = new View();
        view.backColorOpacity = 128;
        view.backColor = 0;
        view.layoutManager = LayoutManagers.centerLayout;
        view.addSubView(this);
        Screen.pushScreen(view);
    }
    
    /**
     * Pops the top screen, which is show's wrapper if nothing was pushed since. It then calls
     * alertDismissed with this alert and the clicked button's text, so a listener tells buttons
     * apart by their text.
     */
    public final void onButtonClicked(final Button button) {
        Screen.popScreen();
        ScriptClass.invokeScript(this.listener, "alertDismissed", new Object[] { this, button.text });
    }
}
