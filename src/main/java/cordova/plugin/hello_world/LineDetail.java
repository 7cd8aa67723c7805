/*
 * One line of print data: type and value text, a count, an ordinal and style names.
 */
package cordova.plugin.hello_world;

public class LineDetail {
    public String type;
    public String value;
    public int count;
    public int ordinal;
    public String[] styles;
}
