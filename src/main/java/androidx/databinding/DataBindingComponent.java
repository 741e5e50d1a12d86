package androidx.databinding;

/**
 * The app's binding component: the layouts use no instance binding adapters, so it has no
 * members; bindings built without one get null.
 */
public interface DataBindingComponent {
}
