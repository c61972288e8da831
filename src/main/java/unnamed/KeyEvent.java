/*
 * Key event carrying a bit mask of modifiers; each isX method tests a single bit. dispose clears
 * the mask before the reusable-object base handles the rest.
 */
package unnamed;

public final class KeyEvent extends ReusableObject {

    public int modifiers=0;

    public final boolean isLeft() {
        if( (modifiers & 4)!=0) {
            return true;
        }
        return false;
    }

    public final boolean isRight() {
        if( (modifiers & 8)!=0) {
            return true;
        }
        return false;
    }

    public final boolean isSelect() {
        if( (modifiers & 0x10)!=0) {
            return true;
        }
        return false;
    }

    public final boolean isLeftSoftKey() {
        if( (modifiers & 0x20)!=0) {
            return true;
        }
        return false;
    }

    public final boolean isBack() {
        if( (modifiers & 0x40)!=0) {
            return true;
        }
        return false;
    }


    public final void dispose() {
        // Clearing first means a reused event starts with no bits set.
        modifiers=0;
        super.dispose();
    }
}
