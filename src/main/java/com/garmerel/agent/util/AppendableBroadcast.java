package com.garmerel.agent.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class AppendableBroadcast extends AbstractAppendable {

  private Collection appendables = new ArrayList();

  public AppendableBroadcast() {
  }

  private AppendableBroadcast(Collection appendables) {
    this();
    this.appendables.addAll(appendables);
  }

  private void addAppendable(Appendable out) {
    this.appendables.add(out);
  }

  @Override
  public Appendable append(CharSequence csq) throws IOException {
    for (Iterator iter = this.appendables.iterator(); iter.hasNext();) {
      Appendable out = (Appendable) iter.next();
      out.append(csq);
    }
    return this;
  }
}
