/*
 * Card-size filter that ignores its argument and gives the same fixed answer for every size; the
 * no-argument constructor makes it accept everything.
 */
package app.core;

public final class ConstantFilter implements CardSizeFilter {
    public boolean result;

    public ConstantFilter() {
        this.result = true;
    }

    @Override
    public boolean accept(CardSize size) {
        return this.result;
    }

    @Override
    public boolean getResult() {
        return this.result;
    }

    public ConstantFilter(boolean result) {
        this.result = result;
    }

    // Leaves result at false.
    public ConstantFilter(int unused) {}
}
