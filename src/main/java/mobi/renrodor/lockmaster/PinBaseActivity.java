/*
 * Empty abstract subclass of BaseActivity that adds nothing to the colour handling it inherits.
 */
package mobi.renrodor.lockmaster;

public abstract class PinBaseActivity extends BaseActivity {
}
