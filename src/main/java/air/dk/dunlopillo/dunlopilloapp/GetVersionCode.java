/*
 * Prints a fixed version string to standard output and exits.
 */
package air.dk.dunlopillo.dunlopilloapp;

public class GetVersionCode {
    public static void main(String[] args) {
        System.out.println("15.9.22");
    }
}
