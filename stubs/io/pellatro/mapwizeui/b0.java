// Stand-in for the Mapwize UI host callback interface left under its R8 name (io.pellatro.mapwizeui.b0); BaseActivity implements it and no member of it is called.
package io.pellatro.mapwizeui;

public interface b0 {
}
