/*
 * Command-line driver that edits or builds an order XML document. It reads flag values into a
 * parallel array and optionally loads the input file. It then runs one OrderXml operation chosen
 * by the -A action and writes the resulting text to the -O file. Each update action reads the
 * fields before and after the change so the console shows both. sql2order instead builds the order
 * from a database query over the -S connection.
 */
package jcs.xml.order;

import jcs.util.FileUtil;
import jcs.util.StringUtil;

public class DoOrder {
    private DoOrder() {
    }  // static use only

    public static void main(String[] args) {
        String[] argNames = {"-I", "-O", "-A", "-DATE", "-CID", "-CNAME", "-INUM",
                "-IID", "-INAME", "-QUANT", "-UNIT", "-S"};
        // Defaults line up by index with argNames: the item number defaults to 0, the unit to 1
        // and everything else to empty. The reads below depend on this order, so adding a flag
        // means shifting the indexes.
        String[] argVals  = {"",   "",   "",   "",      "",      "",        "0",
                "",    "",      "",        "1",    ""};
        String action;

        try {
            StringUtil.doCommandArgs(args, argNames, argVals);
            String inFile = argVals[0];
            String outFile = argVals[1];
            // Lowercasing makes the action match case-insensitively, e.g. -A UpdateHeader selects
            // updateheader.
            action = argVals[2].toLowerCase();
            String date = argVals[3];
            String cid = argVals[4];
            String cname = argVals[5];
            // Parsed before the action is known, so a non-numeric -INUM aborts every action
            // through the catch below.
            int i = Integer.parseInt(argVals[6]);
            String iid = argVals[7];
            String iname = argVals[8];
            String q = argVals[9];
            String unit = argVals[10];
            String connection = argVals[11];
            String doc = "";
            // With no -I, doc stays empty and is passed to OrderXml as is; only a named file that
            // reads as null or empty stops here.
            if (!inFile.equals("")) {
                doc = FileUtil.file2String(inFile);
                if (doc == null || doc.equals("")) {
                    System.out.println("\nThe inFile is empty\n");
                    return;
                }
            }
            if (action.equals("updateheader")) {
                OrderXml orderXml = new OrderXml(doc);
                String oldDate = orderXml.getOrderElement("Date");
                String oldCid = orderXml.getOrderElement("CustomerId");
                String oldCname = orderXml.getOrderElement("CustomerName");
                System.out.println("Updated order header:");
                System.out.println("  Old: Date(" + oldDate + ") "
                                           + "CustomerId(" + oldCid + ") "
                                           + "CustomerName(" + oldCname + ")");
                // Every header field is overwritten, so a flag left off blanks that element; each
                // set call reparses the text and throws if the element is missing.
                orderXml.setOrderElement("Date", date);
                orderXml.setOrderElement("CustomerId", cid);
                orderXml.setOrderElement("CustomerName", cname);
                String newDate = orderXml.getOrderElement("Date");
                String newCid = orderXml.getOrderElement("CustomerId");
                String newCname = orderXml.getOrderElement("CustomerName");
                FileUtil.string2File(outFile, orderXml.toString());
                System.out.println("  New: Date(" + newDate + ") "
                                           + "CustomerId(" + newCid + ") "
                                           + "CustomerName(" + newCname + ")");
            }
            else if (action.equals("updateitem")) {
                OrderXml orderXml = new OrderXml(doc);
                String oldIid = orderXml.getItemElement(i, "ItemId");
                String oldIname = orderXml.getItemElement(i, "ItemName");
                String oldQ = orderXml.getItemElement(i, "Quantity");
                System.out.println("\nUpdated item " + i + ":");
                System.out.println("  Old: ItemId(" + oldIid + ") "
                                           + "ItemName(" + oldIname + ") "
                                           + "Quantity(" + oldQ + ")");
                // The item is located by the -INUM number, which is 0 when the flag is absent.
                orderXml.setItemElement(i, "ItemId", iid);
                orderXml.setItemElement(i, "ItemName", iname);
                orderXml.setItemElement(i, "Quantity", q);
                String newIid = orderXml.getItemElement(i, "ItemId");
                String newIname = orderXml.getItemElement(i, "ItemName");
                String newQ = orderXml.getItemElement(i, "Quantity");
                FileUtil.string2File(outFile, orderXml.toString());
                System.out.println("  New: ItemId(" + newIid + ") "
                                           + "ItemName(" + newIname + ") "
                                           + "Quantity(" + newQ +")");
            }
            else if (action.equals("deleteitem")) {
                OrderXml orderXml = new OrderXml(doc);
                orderXml.deleteItem(i);
                FileUtil.string2File(outFile, orderXml.toString());
                System.out.println("Deleted item " + i + "\n");
            }
            else if (action.equals("appenditem")) {
                OrderXml orderXml = new OrderXml(doc);
                // With the default unit 1 no unit attribute is written; e.g. -UNIT 12 yields
                // unit="12" on Quantity.
                orderXml.appendItem(iid, iname, q, unit);
                FileUtil.string2File(outFile, orderXml.toString());
                System.out.println("Appended item: Id: " + iid + " Name: " + iname +
                                           " Quantity: " + q + " Unit: " + unit + "\n") ;
            }
            else if (action.equals("sql2order")) {
                // Runs the customer and date query; when no rows match, the customer name stays
                // *** and the order has no items.
                OrderXml orderXml = new OrderXml(date, cid, connection);
                if (orderXml == null)
                    throw new Exception("Null Order");
                String newDate = orderXml.getOrderElement("Date");
                String newCid = orderXml.getOrderElement("CustomerId");
                String newCname = orderXml.getOrderElement("CustomerName");
                System.out.println("New Order: " + " Date:" + newDate +
                                           " CustomerId: " + newCid +
                                           " CustomerName: " + newCname);
                FileUtil.string2File(outFile, orderXml.toString());
            }
            else
                System.out.println("Invalid action: " + action);
        } catch (Exception ex) {
            // All failures, including parse and SQL errors, are only reported here; main returns
            // normally afterwards.
            System.out.println("Do Order exception:");
            ex.printStackTrace();
        }
    }
}
