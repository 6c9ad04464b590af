// Stand-in for the Play services OnCompleteListener, under the name the app uses.
package c.a.a.a.h;

public interface c_2<T> {
    void a(g<T> task);
}
