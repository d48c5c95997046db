// Stand-in for the Mapbox permissions manager left under its R8 name (f.a.a.a.d.b): a(...) is its onRequestPermissionsResult; no map exists here, so there is nothing to hand the result to.
package f.a.a.a.d;

public class b {

    public void a(int requestCode, String[] permissions, int[] grantResults) {
    }
}
