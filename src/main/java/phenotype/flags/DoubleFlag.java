/*
 * Turns a flag's stored text into a Double, logging and returning null when the text is not a
 * valid double.
 */
package phenotype.flags;

import android.util.Log;

final class DoubleFlag extends Flag {

  @Override
  protected final Object parseValue(String value) {
    return parseDoubleOrNull(value);
  }

  private final Double parseDoubleOrNull(String value) {
    try {
      return Double.parseDouble(value);
    } catch (NumberFormatException e) {
      // The 27 in the capacity is the fixed text's length (25 plus 2 for ": "), and String.valueOf
      // counts a null name or value as four characters.
      Log.e("PhenotypeFlag", new StringBuilder(27 + String.valueOf(name).length() + String.valueOf(value).length())
          .append("Invalid double value for ").append(name).append(": ").append(value).toString());
      return null;
    }
  }

  DoubleFlag(FlagStore flagStore, String name, Double defaultValue) {
    super(flagStore, name, defaultValue);
  }
}
