package phenotype.flags;

/**
 * A named flag whose stored text each kind parses into its own value type.
 */
abstract class Flag {
    final String name;

    Flag(FlagStore flagStore, String name, Object defaultValue) {
        // Only the name is kept from the arguments.
        this.name = name;
    }

    protected abstract Object parseValue(String value);
}
