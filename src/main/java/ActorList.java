/** A level's actors, packed at the front of actors. */
public final class ActorList {
  /**
   * How many of actors, counted from index 0, belong to the level.
   */
  public short count;
  public Actor[] actors;
}
