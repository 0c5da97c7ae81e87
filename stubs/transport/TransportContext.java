// Stand-in for a library internal (where a transport event goes): only the members this project's code uses.
package transport;

public class TransportContext {
    public String backendName;
}
