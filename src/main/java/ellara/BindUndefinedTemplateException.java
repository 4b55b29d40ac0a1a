/*
 * Checked exception raised when a bind names a template component that the model does not hold. It
 * keeps the offending SxBind so a handler can reach it through getBind, and toString builds the
 * message from that bind's component id, for example "undefined component with name 'pump'". No
 * message is passed to the Exception superclass, so getMessage returns null and only toString
 * carries the text.
 */
package ellara;

/**
 * Package-private, so only ellara code can catch it by type; the SxBind constructor throws it
 * after the bind is built with a null template.
 */
class BindUndefinedTemplateException extends Exception {
    /* **************************************************************************************** */
    /*                                          ATTRIBUTE                                       */
    /* **************************************************************************************** */
    private SxBind _bind;

    /* **************************************************************************************** */
    /*                                  CONSTRUCTOR DESTRUCTOR                                  */
    /* **************************************************************************************** */
    public BindUndefinedTemplateException(SxBind bind) { _bind = bind; }

    /* **************************************************************************************** */
    /*                                          GET/SET                                         */
    /* **************************************************************************************** */
    public SxBind   getBind()   { return _bind; }

    /* **************************************************************************************** */
    /*                                        TO_STRING                                         */
    /* **************************************************************************************** */
    @Override
    public String   toString()  { return  new StringBuilder()
                                                .append("undefined component with name '")
                                                .append(_bind.getTemplateId())
                                                .append("'")
                                                .toString(); }
}
