/*
 * Lets a stored record expose created and updated dates, an id and string data.
 */
package com.garmerel.data;

import java.util.Date;

public interface DatedRecord {

    Date getcDate();
    void setcDate(Date createdDate);
    Date getuDate();
    void setuDate(Date updatedDate);
    String getId();
    void setId(String id);
    String getData();
    void setData(String data);

}
