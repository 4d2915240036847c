package unnamed;

public final class IntConcat {

    /** The prefix followed by n, e.g. prefixed(3, "x") is "x3". */
    public static String prefixed(int n, String prefix) {
        return prefix + n;
    }
}
