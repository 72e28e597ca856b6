package androidx.databinding;

/**
 * The component that the data binding compiler generates to hand instance binding adapters to
 * bindings. This app's adapters are static, so it declares none.
 */
public interface DataBindingComponent {
}
