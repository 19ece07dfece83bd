/**
 * A thing that moves on the map, here the player. x and y are the map px of its top-left corner,
 * width and height its size in px.
 */
public class Unit
{
  public int x;
  public int y;
  public int width;
  public int height;
}
