// Stand-in for the Mapbox permissions listener left under its R8 name (f.a.a.a.d.a); BaseActivity implements it and no member of it is called.
package f.a.a.a.d;

public interface a {
}
