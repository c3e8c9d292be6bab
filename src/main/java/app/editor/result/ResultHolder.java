package app.editor.result;

import app.capture.ViewCapture;
import app.subject.BaseSubject;

/**
 * The editor's last capture and the subject waiting for it, if any.
 */
public class ResultHolder {

  /**
   * Subject the next result goes to; null while nobody waits.
   */
  public BaseSubject<ViewCapture> subject;

  /**
   * Last capture made by the editor; null until one is made.
   */
  public ViewCapture capture;
}
