package io.mpos.android.core.obfuscated;

public final class MissingPackageMessages {

    /**
     * Creates the error message if a class instance cannot be created due to
     * a missing classpath package.
     */
    public static String createInstanceErrorMessage(final String classname, final String packageName) {
        // ("Foo", "bar") gives "Can't create a Foo instance. Did you add the bar package to your
        // classpath?".
        final StringBuilder builder = new StringBuilder();
        builder.append("Can't create a ");
        builder.append(classname);
        builder.append(" instance. ");
        builder.append("Did you add the ");
        builder.append(packageName);
        builder.append(" package to your classpath?");
        return builder.toString();
    }

}
