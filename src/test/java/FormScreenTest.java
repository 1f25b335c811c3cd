/*
 * Opens the Clinic form and describes its items in order: each text field as text or number, and
 * each choice group by its kind and entries. This pins which item each field type gets. It then
 * checks the commands on the form and that the photo prompt appears among its string items.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class FormScreenTest {

    @Test
    public void everyFieldTypeGetsItsItemInOrder() throws Exception {
        Phone.card(Phone.stubFile("fif.xml"));
        Phone.start();
        Form form = Phone.open("Clinic");
        // ChoiceGroup has no getter for its choice type, so the type is read from this field by
        // reflection.
        Field choiceType = ChoiceGroup.class.getDeclaredField("choiceType");
        choiceType.setAccessible(true);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof TextField) {
                items.append(((TextField) item).getConstraints() == TextField.NUMERIC ? "number " : "text ");
            } else if (item instanceof ChoiceGroup) {
                int type = choiceType.getInt(item);
                // Any type other than EXCLUSIVE or POPUP is written as multiple.
                items.append(type == Choice.EXCLUSIVE ? "exclusive " : type == Choice.POPUP ? "popup " : "multiple ");
                for (int c = 0; c < ((ChoiceGroup) item).size(); c++) {
                    items.append(((ChoiceGroup) item).getString(c)).append(',');
                }
            } else {
                // Items other than text fields and choice groups, such as string items, are left
                // out of the description.
                continue;
            }
            items.append(item.getLabel()).append('|');
        }
        assertEquals("text Clinic name|number Beds|exclusive Yes,No,Open|popup Grid,Solar,Power|"
                + "multiple Vaccines,Maternity,Services|", items.toString());
        StringBuilder labels = new StringBuilder();
        for (Object command : Phone.commands(form)) {
            labels.append(((Command) command).getLabel()).append('|');
        }
        assertEquals("Save|Back|Send|Camera|", labels.toString());
        assertTrue(Phone.text(form).contains("Photo of the entrance"));
    }
}
