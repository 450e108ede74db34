/*
 * Keeps a list of items and visits each unordered pair of distinct positions; subclasses implement
 * process.
 */
package com.garmerel.agent.util;

import java.util.List;

public abstract class PairwiseAction {

  private List items;


  protected abstract void process();


  private PairwiseAction(List items)
  {
    this.items = items;
  }


  private void collectPairs()
  {
    int size = this.items.size();
    for (int i = 0; i < size; i++)
    {
      Object first = this.items.get(i);
      // Starting j at i + 1 skips self-pairs and mirrored pairs: three items give (0,1), (0,2),
      // (1,2).
      for (int j = i + 1; j < size; j++) {
        Object second = this.items.get(j);
      }
    }
  }
}
