/**
 * Carries no state; the public constructor passes zeros to a private constructor that ignores
 * them.
 */
public final class EmptyHolder {
    
    public EmptyHolder() {
        this(0, 0);
    }
    
    private EmptyHolder(int first, int second) {
        
    }
}
