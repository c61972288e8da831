package unnamed;

public final class KeyEvent extends ReusableObject {

    public int modifiers=0;

    public final boolean isAltDown() {
        if( (modifiers & 4)!=0) {
            return true;
        }
        return false;
    }

    public final boolean isControlDown() {
        if( (modifiers & 8)!=0) {
            return true;
        }
        return false;
    }

    public final boolean isShiftDown() {
        if( (modifiers & 0x10)!=0) {
            return true;
        }
        return false;
    }

    public final boolean isMetaDown() {
        if( (modifiers & 0x20)!=0) {
            return true;
        }
        return false;
    }

    public final boolean isHandled() {
        if( (modifiers & 0x40)!=0) {
            return true;
        }
        return false;
    }


    public final boolean isLeft() {
        return (modifiers & 4) != 0;
    }

    public final boolean isRight() {
        return (modifiers & 8) != 0;
    }

    public final boolean isBack() {
        return (modifiers & 0x40) != 0;
    }

    public final void dispose() {
        modifiers=0;
        super.dispose();
    }
}
