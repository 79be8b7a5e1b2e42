package main;

import java.util.Random;

/**
 * A repeatable sequence of numbers between min and max (both included):
 * the same seed always gives the same sequence.
 */
public class MyLog
{
  private final int min;
  private final int max;
  private final Random random;

  public MyLog(int min, int max, long seed)
  {
    this.min = min;
    this.max = max;
    random = new Random(seed);
  }

  /**
   * @return the next number of the sequence
   */
  public long number()
  {
    return min + random.nextInt(max - min + 1);
  }
}
