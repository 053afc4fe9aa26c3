package app.scoring;

import java.io.Serializable;

public final class ScorePair implements Serializable {
  /**
   * The fields are public and mutable, so isValidTotal only reflects their values at the moment it
   * is called.
   */
  public int first, second;

  public ScorePair(int first, int second) {
    this.first = first;
    this.second = second;
  }

  /**
   * Returns the amount needed to reach the next multiple of 100; for example, 250 gives 50 and 300
   * gives 0. Zero is not treated as a full hundred, so 0 gives 100 rather than 0.
   */
  public final int distanceToHundred(int number) {
    // find out if the number is a "full" number of hundreds and does not need adding up to the next level
    boolean levels = number / 100 >= 1 && number % 100 == 0;
    return levels ? 0 : 100 - (number % 100);
  }


  /**
   * first + second always comes out as a multiple of 100; for example, 35 gives (35, 65) and 300
   * gives (300, 0). isValidTotal then depends only on whether the given value is a multiple of 5.
   */
  public ScorePair(int score, boolean useAsFirst) {
    // the given value goes to one side, the other side gets its distance to the next hundred
    if (useAsFirst) {
      first = score;
      second = distanceToHundred(score);
    } else {
      second = score;
      first = distanceToHundred(score);
    }
  }

  /**
   * Both sides start at 0, and isValidTotal accepts that pair.
   */
  public ScorePair() {
  }

  /**
   * Both sides must be multiples of 5 and their sum a multiple of 100; for example, 35 and 65
   * pass, and 40 and 65 fail. A sum of 0 or 200 also passes, and so do negative sides, because
   * Java's % keeps the sign.
   */
  public final boolean isValidTotal() {
    return first % 5 == 0 && second % 5 == 0 && (first + second) % 100 == 0;
  }
}
