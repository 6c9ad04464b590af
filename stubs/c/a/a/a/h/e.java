// Stand-in for the Play services OnSuccessListener, under the name the app uses.
package c.a.a.a.h;

public interface e<T> {
    void a(T result);
}
