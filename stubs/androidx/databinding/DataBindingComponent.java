// Stand-in for the interface that the data-binding compiler generates into each app. That compiler
// does not run in this build; the app declares no binding adapters, so the interface is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
