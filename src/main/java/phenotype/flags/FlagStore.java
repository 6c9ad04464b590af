package phenotype.flags;

/**
 * Where flags are kept; only a type here.
 */
interface FlagStore {
}
