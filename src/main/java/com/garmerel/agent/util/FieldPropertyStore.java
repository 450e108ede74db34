/*
 * Saves and restores an object's String and JAXBElement fields through reflection and a properties
 * file named after the class's simple name, resolved against the current directory. saveToFile
 * collects values with toProperties and stores them under a header holding the full class name.
 * loadFields reads the file and hands it to applyProperties, which writes the values back. Both
 * directions build keys with keyOf, so a saved file loads into an object whose class has the same
 * simple name.
 */
package com.garmerel.agent.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Properties;

import javax.xml.bind.JAXBElement;

/***
 * Util for saving an object's String and JAXBElement field values to a properties file named after its class.
 * The keys of the properties are the class's simple name and the field's name.
 */
public class FieldPropertyStore {

    /**
     * Only fields declared on the runtime class are read, not inherited ones. Null fields and
     * JAXBElements with a null value are skipped, and a JAXBElement is saved as the toString of
     * its value.
     */
    private static Properties toProperties(Object source) {
        Properties result = new Properties();
        Field[] fields = source.getClass().getDeclaredFields();
        for (Field field : fields) {
            // setAccessible allows private fields to be read; an IllegalAccessException or
            // IllegalArgumentException is printed and the loop goes on with the next field.
            field.setAccessible(true);
            Object fieldObject;
            try {
                if ((fieldObject = field.get(source)) != null) {
                    if (fieldObject instanceof String) {
                        result.put(keyOf(source, field), fieldObject);
                    }
                    if (fieldObject instanceof JAXBElement && ((JAXBElement)fieldObject).getValue() != null) {
                        result.put(keyOf(source, field), ((JAXBElement)fieldObject).getValue().toString());
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static void loadFields(Object source) {
        Properties props = new Properties();
        FileInputStream in = null;
        String fileName = fileName(source);
        // A missing or unreadable file is only printed; applyProperties then gets empty properties
        // and changes no field.
        try {
            in = new FileInputStream(fileName);
            props.load(in);
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        applyProperties(source, props);
    }

    private static void applyProperties(Object target, Properties source) {
        Field[] fields = target.getClass().getDeclaredFields();
        int fieldCount = fields.length;

        for (int index = 0; index < fieldCount; ++index) {
            Field field = fields[index];
            String key = keyOf(target, field);
            // Only keys present in the file are applied, so all other fields keep their values.
            if (source.containsKey(key)) {
                field.setAccessible(true);

                try {
                    String value = source.getProperty(key);
                    if (field.getType().equals(String.class)) {
                        field.set(target, value);
                    }

                    // A JAXBElement field is updated in place with the string value, and only when
                    // it already holds an element; a null field stays null.
                    if (field.getType().equals(JAXBElement.class)) {
                        JAXBElement element = (JAXBElement) field.get(target);
                        if (element != null) {
                            element.setValue(value);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void saveToFile(Object source) throws IOException {
        String fileName = fileName(source);
        FileOutputStream out = new FileOutputStream(fileName);
        Properties propsToSave = toProperties(source);
        propsToSave.store(out, source.getClass().getName());
        out.close();
    }

    private static final String fileName(Object source) {
        // Uses the simple name, so two classes with the same simple name in different packages
        // share one file.
        return source.getClass().getSimpleName() + ".properties";
    }

    private static final String keyOf(Object source, Field field) {
        // File.separator joins the parts, so field host of class Config gets the key "Config/host"
        // on Unix and "Config\host" on Windows.
        return source.getClass().getSimpleName() + File.separator + field.getName();
    }
}
