package pair;

/**
 * Two texts that travel together, e.g. the title and the ad line of the watch-video dialogs.
 */
public final class StringPair {

    private final String first;
    private final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String first() {
        return first;
    }

    public String second() {
        return second;
    }

    @Override
    public String toString() {
        return "StringPair{" + first + ", " + second + "}";
    }
}
