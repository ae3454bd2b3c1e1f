/*
 * Declares the PDFPreView class, which has no members.
 */
package kr.co.dalrotec.pdfviewer.custom;

public class PDFPreView
{

}
