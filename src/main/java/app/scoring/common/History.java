/*
 * A bare holder; when Gson reads JSON without this key, rounds stays null.
 */
package app.scoring.common;

import app.scoring.ScorePair;
import java.util.List;

/**
 * The rounds played so far, in order. MainActivity stores it as JSON with Gson, so the field name
 * is also the JSON key.
 */
public final class History {
  public List<ScorePair> rounds;
}
