/*
 * Plain holder of three public strings: name, key and value.
 */
package unnamed;

public class NamedValue {
    public String name;
    public String key;
    public String value;
}
