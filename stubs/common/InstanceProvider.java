// Stand-in for a library internal (a provider of one instance): only the members this project's code uses.
package common;

public interface InstanceProvider {
    Object get();
}
