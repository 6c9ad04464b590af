// Stand-in for ZXing's scan result as the scanner library hands it on, under the name the app
// uses: the decoded text.
package c.a.c;

public class m {
    private final String text;

    public m(String text) {
        this.text = text;
    }

    public String e() {
        return text;
    }
}
