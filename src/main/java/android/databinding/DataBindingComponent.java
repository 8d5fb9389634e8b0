package android.databinding;

/**
 * The component the data-binding runtime hands to every binding. The app's binding adapters are
 * static methods, so it declares no getters.
 */
public interface DataBindingComponent {
}
