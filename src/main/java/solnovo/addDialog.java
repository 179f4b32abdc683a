/*
 * Shows a window telling the user they are done with the named event, with Ok and Cancel buttons
 * that both just close it. The window appears as soon as the constructor runs, so creating an
 * instance is enough to display it. Nothing is returned to the caller.
 */
package solnovo;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class addDialog extends Stage {
    public addDialog(String name) {
        super();
        Label aboutLabel = new Label("Your Done with the Event:");
        Label aboutLabel2 = new Label( name + "!");

        Button ok = new Button("Ok");
        Button no = new Button("Cancel");

        no.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
               close();
            }
        });

        // Ok does the same as Cancel, and neither button records anything.
        ok.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
               close();   
            }
        });

        VBox root = new VBox();
        HBox buttons = new HBox();

        buttons.getChildren().addAll(ok, no);
        root.getChildren().addAll(aboutLabel,aboutLabel2, buttons);

        Scene s = new Scene(root);
        setScene(s);
        show();
        setScene(s);
    }
}
