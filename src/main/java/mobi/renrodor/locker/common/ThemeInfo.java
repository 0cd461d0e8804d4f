/*
 * Mutable value bean for one theme. It holds left, middle and right color values, a pattern point
 * icon, a title and a price. The constructor takes them in that order. The fields are
 * package-private, so code in the same package can read or change them without the setters.
 */
package mobi.renrodor.locker.common;

public class ThemeInfo {

    int leftColor;
    int middleColor;
    int rightColor;
    int patternPointIcon;
    String patternPointTitle;

    /**
     * The assignments run in a different order from the parameters, but each field receives its
     * own matching parameter.
     */
    public ThemeInfo(int leftColor, int middleColor, int rightColor, int patternPointIcon, String patternPointTitle, double price) {
        this.leftColor = leftColor;
        this.middleColor = middleColor;
        this.patternPointIcon = patternPointIcon;
        this.patternPointTitle = patternPointTitle;
        this.price = price;
        this.rightColor = rightColor;
    }

    /**
     * Set in the constructor along with the other fields, even though it is declared after it.
     */
    double price;

    public int getLeftColor() {
        return leftColor;
    }

    public void setLeftColor(int leftColor) {
        this.leftColor = leftColor;
    }

    public int getMiddleColor() {
        return middleColor;
    }

    public void setMiddleColor(int middleColor) {
        this.middleColor = middleColor;
    }

    public int getPatternPointIcon() {
        return patternPointIcon;
    }

    public void setPatternPointIcon(int patternPointIcon) {
        this.patternPointIcon = patternPointIcon;
    }

    public String getPatternPointTitle() {
        return patternPointTitle;
    }

    public void setPatternPointTitle(String patternPointTitle) {
        this.patternPointTitle = patternPointTitle;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getRightColor() {
        return rightColor;
    }

    public void setRightColor(int rightColor) {
        this.rightColor = rightColor;
    }
}
