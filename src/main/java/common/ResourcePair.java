package common;

/**
 * Two values kept together: a resource id first and what goes with it second, such as a flag
 * (ApiHelper's error map: message and whether the error is fatal) or a second resource (a state's
 * icon and its colour).
 */
public class ResourcePair<F, S> {
    private final F first;
    private final S second;

    public ResourcePair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }
}
