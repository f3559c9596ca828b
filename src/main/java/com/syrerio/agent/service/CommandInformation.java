package com.syrerio.agent.service;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class CommandInformation {
    
    private Process proc = null;
    private BufferedReader in = null;
    private String command = "";
        
    /**
     * Returns 0 once the process has started and -1 if it could not be started. Only its standard
     * output is wired to getLine; its error output is discarded, so it can't fill up and block it.
     */
    public int runCmd(String cmd){
        int rc = 0;
        setCommand(cmd);
        try {
            proc = new ProcessBuilder(cmd.trim().split("\\s+")).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
        } catch (Exception e) {
            rc = -1;
        }
        return rc;
    }
    
    /**
     * Returns null both at the end of the output and after a read error, so callers read until
     * null.
     */
    public String getLine() {
        String buffer = "";
        try {
            buffer = in.readLine();
        } catch (Exception e) {
            System.out.println("Error reading in string from output of \"" + command + "\"");
            buffer = null;
        }
        return buffer;
    }
    
    /**
     * Waits for the process to end, then resets all state even if waiting or closing throws.
     */
    public void cleanCmd(){
        try {
            proc.waitFor();
            if(proc.exitValue()!=0){
                System.out.println("There were errors executing \"" + command + "\"");
            }
            in.close();
    } catch(Exception e) {
    } finally {
        if (proc != null) {
            proc.destroy(); // releases the process's pipes
        }
        command = "";
        in = null;
        proc = null;
    }
    }
    
    public String getCommand() {
        return command;
    }

    /**
     * Sets the command.
     * @param command The command to set
     */
    public void setCommand(String command) {
        this.command = command;
    }

}
